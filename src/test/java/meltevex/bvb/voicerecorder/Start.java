/*
 * Resolves the app's launcher activity through the package manager, runs it through its lifecycle
 * and renders its decor view into a bitmap. Native graphics mode is what lets draw() produce real
 * pixels.
 */
package meltevex.bvb.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, run only by the README's start command: launches the manifest's launcher activity
 * under Robolectric and writes a picture of its window to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // This takes the first launcher match, so it fails with an exception if the manifest
        // declares no launcher activity for this package.
        String name = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        // setup() runs the activity through create, start, resume and visible, so the window is
        // laid out and has a size before it is drawn.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class),
                launch.setClassName(app, name)).setup().get();
        View window = activity.getWindow().getDecorView();
        // createBitmap throws if the window measured zero width or height.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The path is relative to the working directory, and target must already exist or
        // FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started " + name + "; its window is in target/start.png");
    }
}
