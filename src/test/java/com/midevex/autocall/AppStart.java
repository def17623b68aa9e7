/*
 * Robolectric smoke run that finds the launcher activity from the package's launch intent instead
 * of naming it. It drives that activity through its full start-up, prints the toolbar title, the
 * auto-answer switch state and the timer text, then renders the decor view into a PNG. Native
 * graphics mode is what makes drawing produce real pixels. Nothing is asserted, so the run fails
 * only if a step throws, for example if a view id is missing or a cast does not match.
 */
package com.midevex.autocall;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Starts the app as a launcher does, prints the main screen and saves it to target/main-screen.png. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class name comes from the manifest's launcher entry, so this follows whatever
        // activity is declared there; asSubclass throws ClassCastException if that class is not an
        // Activity.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // Runs work already posted to the main looper so that views filled in by posted tasks are
        // ready before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("application: " + app.getClass().getName());
        System.out.println("title: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("auto-answer: " + ((SwitchCompat) activity.findViewById(R.id.toggle)).isChecked());
        System.out.println(((TextView) activity.findViewById(R.id.textttime)).getText());

        View window = activity.getWindow().getDecorView();
        // The bitmap takes the laid-out decor size; a width or height of zero makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must already exist
        // or the stream constructor throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/main-screen.png");
    }
}
