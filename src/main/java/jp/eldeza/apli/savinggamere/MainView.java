/*
 * SurfaceView that owns one MainThread at a time. startThread creates and starts it, stopThread
 * ends it and waits for it, and touch events are handed to it. The surface callbacks are
 * registered but have empty bodies.
 */
package jp.eldeza.apli.savinggamere;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MainView extends SurfaceView implements SurfaceHolder.Callback{

    private MainThread thread = null;							//メインスレッド設定用
    private SurfaceHolder holder = getHolder();

    public MainView(Context context){
        super(context);
        holder.addCallback(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return thread.onTouchEvent(event);
    }

    public void startThread(MainActivity activity) {
        // A Java thread cannot be restarted, so a new one is made only when none exists or the old
        // one has terminated.
        if(thread == null || thread.getState() == Thread.State.TERMINATED){
            // The Handler binds to the calling thread's looper, here the UI thread reached from
            // onCreate.
            thread = new MainThread(holder, activity, new Handler());
            thread.start();
        }

    }

    public void stopThread() {
        try{
            thread.setThreadLoop(false);
            thread.exit();
            thread.join();

        }catch(InterruptedException e){
            e.printStackTrace();
        }
    }


    public MainThread getThread(){
        return thread;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
    }

}
