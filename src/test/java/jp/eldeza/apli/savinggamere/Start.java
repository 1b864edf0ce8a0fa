/*
 * Saves one screenshot of the game. It launches MainActivity, then polls every 10 ms for up to 30
 * seconds until ShadowDisplaySurface holds a posted frame. It turns that pixel array into a bitmap
 * of the display's size, writes it as a PNG, and pauses the activity.
 */
package jp.eldeza.apli.savinggamere;

import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;

/**
 * The host's part: launches MainActivity as the launcher would, saves the first frame the game
 * posts to target/screen.png, then leaves the activity so the game thread ends.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        ViewGroup layout = (ViewGroup) content.getChildAt(0);
        // The layout's first child is the game's SurfaceView, whose shadow keeps the frames.
        ShadowDisplaySurface surface = Shadow.extract(layout.getChildAt(0));

        long deadline = System.currentTimeMillis() + 30000;
        while (surface.getLastFrame() == null && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        DisplayMetrics display = controller.get().getResources().getDisplayMetrics();
        // The shadow sizes its bitmap from the same display metrics, so width times height equals
        // the array's length.
        Bitmap frame = Bitmap.createBitmap(surface.getLastFrame(), display.widthPixels,
                display.heightPixels, Bitmap.Config.ARGB_8888);
        // The path is relative to the working directory, so under Maven the file goes to the
        // build's target folder.
        File screen = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(screen)) {
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + screen.getAbsolutePath());
        // Pausing ends the game thread, as GameTest's leaving test checks.
        controller.pause();
    }
}
