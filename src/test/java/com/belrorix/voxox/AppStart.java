/*
 * Robolectric test that boots the app and walks through the activities the launcher activity
 * starts. launch follows explicit start intents. start then prints every visible text and draws
 * the last activity's decor view at a fixed size.
 */
package com.belrorix.voxox;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would: VoxoxApp (as TestVoxoxApp, with the phone's address book beside
 * it), then the manifest's launcher activity, following the activities it opens. Prints the texts on
 * the screen it lands on and writes a PNG of it.
 * Run with: mvn -q test -Dtest=AppStart [-Dscreenshot=path.png]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity activity = launch();
        View root = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(root);
        // Without -Dscreenshot, the image goes to target/screenshot.png, relative to the working
        // directory.
        String path = System.getProperty("screenshot", "target/screenshot.png");
        // The decor view is measured and laid out at exactly 480 by 800 pixels before drawing, the
        // same size as the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // White goes down first, so areas the views leave transparent come out white in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }

    /** Launches the manifest's launcher activity and follows the activities it starts. */
    static Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = null;
        // Five hops at most, so two activities that start each other cannot loop forever.
        for (int hops = 0; intent != null && hops < 5; hops++) {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls;
            try {
                cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            // setup runs create, start, postCreate, resume and visible, so any activity the new
            // one starts is recorded here.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            activity = controller.get();
            intent = Shadows.shadowOf(activity).getNextStartedActivity();
            // An intent without a component cannot be resolved to a class; the walk stops and
            // keeps the activity that sent it.
            if (intent != null && intent.getComponent() == null) {
                break;
            }
        }
        // Null only when the package has no launcher intent.
        return activity;
    }

    private static void printTexts(View view) {
        // An invisible or gone view skips its whole subtree, so hidden texts are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                System.out.println("  " + text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
