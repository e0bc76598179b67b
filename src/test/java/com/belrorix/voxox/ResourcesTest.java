package com.belrorix.voxox;

import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.belrorix.voxox.data.TestApp;
import com.voicepass.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's resources and manifest as a whole: every layout inflates, every android:onClick names a
 * public method taking a View on one of the declared activities, every declared component's class loads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApp.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflatesAndItsClicksHaveTargets() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo("com.voicepass",
                PackageManager.GET_ACTIVITIES);
        List<Class<?>> activities = new ArrayList<Class<?>>();
        for (ActivityInfo activity : info.activities) {
            activities.add(Class.forName(activity.name));
        }
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LayoutInflater inflater = host.getLayoutInflater();
        List<String> faults = new ArrayList<String>();
        Pattern onClick = Pattern.compile("android:onClick=\"(\\w+)\"");
        for (Field field : R.layout.class.getFields()) {
            String name = field.getName();
            if (name.startsWith("abs__") || name.startsWith("sherlock_")) {
                continue;
            }
            try {
                FrameLayout parent = new FrameLayout(host);
                inflater.inflate(field.getInt(null), parent, name.equals("dialpad_additional_buttons"));
            } catch (RuntimeException e) {
                faults.add(name + ": " + e);
            }
            Matcher m = onClick.matcher(new String(Files.readAllBytes(new File("src/main/res/layout/" + name + ".xml").toPath())));
            while (m.find()) {
                if (!hasClickTarget(activities, m.group(1))) {
                    faults.add(name + ": no activity has public " + m.group(1) + "(View)");
                }
            }
        }
        assertTrue(faults.toString(), faults.isEmpty());
    }

    private static boolean hasClickTarget(List<Class<?>> activities, String method) {
        for (Class<?> activity : activities) {
            try {
                activity.getMethod(method, View.class);
                return true;
            } catch (NoSuchMethodException e) {
                // next
            }
        }
        return false;
    }

    @Test
    public void everyDeclaredComponentLoads() throws Exception {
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
            Class.forName(component.name);
        }
        assertTrue(components.size() > 40);
    }
}
