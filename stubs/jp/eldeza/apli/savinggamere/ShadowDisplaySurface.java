/*
 * Stand-in for the phone's display surface, a device that is not rebuilt here. Under Robolectric a
 * SurfaceView's holder gives no canvas; this shadow's holder draws on a bitmap the size of the
 * display and keeps each posted frame, so that a caller can read the last whole one. Frames are kept
 * as pixel arrays, row by row, which the garbage collector frees as it does any other array.
 */
package jp.eldeza.apli.savinggamere;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowDisplaySurface extends ShadowSurfaceView {

    @RealObject
    private SurfaceView surfaceView;
    private final DisplayHolder holder = new DisplayHolder();
    private volatile int[] lastFrame;

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    public int[] getLastFrame() {
        return lastFrame;
    }

    private class DisplayHolder extends FakeSurfaceHolder {
        private Bitmap screen;
        private Canvas canvas;

        @Override
        public Canvas lockCanvas() {
            if (screen == null) {
                DisplayMetrics metrics = surfaceView.getResources().getDisplayMetrics();
                screen = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels,
                        Bitmap.Config.ARGB_8888);
                canvas = new Canvas(screen);
            }
            return canvas;
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            int[] frame = new int[screen.getWidth() * screen.getHeight()];
            screen.getPixels(frame, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
            lastFrame = frame;
        }
    }
}
