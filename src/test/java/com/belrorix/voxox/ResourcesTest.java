/*
 * Robolectric checks over the whole resource set and merged manifest. The layout test collects
 * source files once, inflates every R.layout entry in a plain FragmentActivity and, for each
 * android:onClick in the layout's XML, looks for an activity whose source names that layout and
 * has a matching public method. All faults are gathered and reported in one assertion. The other
 * tests query PackageManager: every component class must load, and fixed intents must resolve
 * first to the named activity, receiver or service. Paths are relative to the module directory, so
 * the tests run from there.
 */
package com.belrorix.voxox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.voicepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The app's resources and manifest as a whole: every layout inflates, every android:onClick names a
 * public method taking a View on an activity that inflates the layout, every declared component's class
 * loads, and the intents the code sends reach the components declared for them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesAndItsClicksHaveTargets() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = host.getLayoutInflater();
        List<Path> sources;
        try (Stream<Path> walk = Files.walk(Paths.get("src/main/java"))) {
            // Files ending in .2.java are excluded from the sources searched.
            sources = walk.filter(p -> p.toString().endsWith(".java") && !p.toString().endsWith(".2.java")).collect(Collectors.toList());
        }
        List<String> faults = new ArrayList<String>();
        Pattern onClick = Pattern.compile("android:onClick=\"(\\w+)\"");
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            // ActionBarSherlock's own layouts are skipped, both for inflation and for the XML read
            // below.
            if (name.startsWith("abs__") || name.startsWith("sherlock_")) {
                continue;
            }
            try {
                // Only dialpad_additional_buttons is attached to its FrameLayout parent. The
                // others use the parent only for layout params.
                inflater.inflate(field.getInt(null), new FrameLayout(host), name.equals("dialpad_additional_buttons"));
            } catch (RuntimeException e) {
                // An inflation failure is recorded, and the onClick check still runs for that
                // layout.
                faults.add(name + ": " + e);
            }
            // onClick names are read from the raw XML by regex, so only literal names of word
            // characters match. For example, android:onClick="dial" yields dial.
            Matcher m = onClick.matcher(new String(Files.readAllBytes(Paths.get("src/main/res/layout/" + name + ".xml"))));
            while (m.find()) {
                if (!activityInflatingHas(sources, name, m.group(1))) {
                    faults.add(name + ": no activity inflating it has public " + m.group(1) + "(View)");
                }
            }
        }
        assertTrue(faults.toString(), faults.isEmpty());
    }

    /** Whether an activity whose source names R.layout.layout has a public method(View). */
    private static boolean activityInflatingHas(List<Path> sources, String layout, String method) throws Exception {
        // \b blocks prefix matches: R.layout.call does not match R.layout.call_log, because _ is a
        // word character.
        Pattern use = Pattern.compile("R\\.layout\\." + layout + "\\b");
        for (Path source : sources) {
            if (use.matcher(new String(Files.readAllBytes(source))).find()) {
                String path = Paths.get("src/main/java").relativize(source).toString();
                // The class name comes from the path: com/x/Foo.java loses its last 5 characters,
                // ".java", and becomes com.x.Foo. Path separators are assumed to be /.
                Class<?> type = Class.forName(path.substring(0, path.length() - 5).replace('/', '.'));
                try {
                    // getMethod finds only public methods, inherited ones included. It throws
                    // NoSuchMethodException rather than returning null, so the catch moves on to
                    // the next source.
                    if (Activity.class.isAssignableFrom(type) && type.getMethod(method, View.class) != null) {
                        return true;
                    }
                } catch (NoSuchMethodException e) {
                    // next
                }
            }
        }
        return false;
    }

    @Test
    public void everyDeclaredComponentLoads() throws Exception {
        // The four flags fill all four component arrays of the PackageInfo.
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.voicepass",
                PackageManager.GET_ACTIVITIES | PackageManager.GET_SERVICES | PackageManager.GET_RECEIVERS
                        | PackageManager.GET_PROVIDERS);
        List<ComponentInfo> components = new ArrayList<ComponentInfo>();
        for (ComponentInfo[] group : new ComponentInfo[][] {info.activities, info.services, info.receivers, info.providers}) {
            for (ComponentInfo component : group) {
                components.add(component);
            }
        }
        for (ComponentInfo component : components) {
            // A class that cannot load throws ClassNotFoundException, which fails the test.
            Class.forName(component.name);
        }
        // A lower bound, so a query that returned only a few components cannot pass.
        assertTrue(components.size() > 40);
    }

    @Test
    public void intentsTheCodeSendsReachTheirComponents() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Uri tel = Uri.parse("tel:5551234");
        // Custom action strings must match the manifest's intent filters exactly.
        assertActivity(pm, new Intent("com.csipsimple.phone.action.INCALL"), "ui.calls.InCallActivity");
        assertActivity(pm, new Intent("com.csipsimple.phone.action.CALLLOG"), "ui.VoxoxTabsActivity");
        assertActivity(pm, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "ui.VoxoxTabsActivity");
        // All four actions with a tel: URI must reach the same tabs activity.
        for (String action : new String[] {Intent.ACTION_CALL, Intent.ACTION_DIAL, Intent.ACTION_VIEW, Intent.ACTION_CALL_BUTTON}) {
            assertActivity(pm, new Intent(action, tel), "ui.VoxoxTabsActivity");
        }
        assertReceiver(pm, new Intent(Intent.ACTION_BOOT_COMPLETED), "receivers.BootCompletedBroadcastReceiver");
        assertReceiver(pm, new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.voicepass")),
                "receivers.UpgradeBroadcastReceiver");
        assertReceiver(pm, new Intent(Intent.ACTION_NEW_OUTGOING_CALL), "receivers.OutgoingCallReceiver");
        // The GCM intents carry the package name as a category, and the receiver must be found
        // with it.
        assertReceiver(pm, new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.voicepass"),
                "receivers.GcmBroadcastReceiver");
        assertReceiver(pm, new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.voicepass"),
                "receivers.GcmBroadcastReceiver");
        assertReceiver(pm, new Intent("com.belrorix.voxox.external.ia.ACTION_PLACE_CALL"),
                "external.ia.receivers.CommunicationBroadcastReceiver");
        assertReceiver(pm, new Intent("com.belrorix.voxox.external.ia.ACTION_ANSWER_CALL"),
                "external.ia.receivers.CommunicationBroadcastReceiver");
        List<ResolveInfo> sip = pm.queryIntentServices(new Intent("com.csipsimple.service.SipService"), 0);
        // If nothing resolves, get(0) fails with IndexOutOfBoundsException rather than an
        // assertion message.
        assertEquals("com.csipsimple.service.SipService", sip.get(0).serviceInfo.name);
    }

    private static void assertActivity(PackageManager pm, Intent intent, String name) {
        List<ResolveInfo> found = pm.queryIntentActivities(intent, 0);
        // Only the first match is compared. An empty result compares as null, and the message
        // shows the intent.
        assertEquals(intent.toString(), "com.belrorix.voxox." + name, found.isEmpty() ? null : found.get(0).activityInfo.name);
    }

    private static void assertReceiver(PackageManager pm, Intent intent, String name) {
        List<ResolveInfo> found = pm.queryBroadcastReceivers(intent, 0);
        // queryBroadcastReceivers also fills ResolveInfo.activityInfo, so the receiver's class
        // name is read from there.
        assertEquals(intent.toString(), "com.belrorix.voxox." + name, found.isEmpty() ? null : found.get(0).activityInfo.name);
    }
}
