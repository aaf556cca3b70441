/*
 * Boots the app as a launcher would, to produce a screenshot rather than to assert anything. It
 * starts AppTestBase's server and applies useStandIn to the application, then resolves the
 * launcher activity. Each activity is built and, if it finishes itself, the activity it started is
 * built next. The first activity that stays open is laid out at 1080×1920 and drawn into a bitmap.
 * That bitmap is written to target/start/screen.png, and the activity's class name to
 * activity.txt.
 */
package com.rendadex.clikmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The start command (README): the web service stand-in, then the app from its launcher activity,
 * following the activities it starts until one stays; writes a screenshot of that screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppTestBase.startServer();
        AppTestBase.useStandIn(app);

        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        // The first launcher match is used. If there is none, get(0) throws before any activity is
        // built.
        Intent next = new Intent(launcher).setClassName(app, found.get(0).activityInfo.name);
        Activity shown = null;
        while (next != null) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start, resume and visible, so it starts
            // its successors as it would on screen.
            shown = Robolectric.buildActivity(type, next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            // Newest first: the top of what startActivities put, as a device shows it.
            Intent started = shadowOf(shown).getNextStartedActivity();
            // Only the topmost start is followed; the remaining starts are drained and ignored.
            while (shadowOf(shown).getNextStartedActivity() != null) {
                // the ones beneath it
            }
            // An activity that stays open ends the loop. One that finishes without starting
            // anything also yields null, which leaves shown on that finished activity.
            next = shown.isFinishing() ? started : null;
        }

        View root = shown.getWindow().getDecorView();
        // Measuring exactly at 1080×1920 and laying out at the same bounds gives every view a real
        // size before drawing. Without this, the decor view would draw at zero size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String name = shown.getClass().getName();
        Files.write(new File(dir, "activity.txt").toPath(), name.getBytes(StandardCharsets.UTF_8));
        System.out.println("Landed on " + name + "; screenshot: " + new File(dir, "screen.png").getAbsolutePath());
    }
}
