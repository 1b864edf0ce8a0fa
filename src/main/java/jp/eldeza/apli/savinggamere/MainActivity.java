/*
 * Hosts the game screen. onCreate makes the window fullscreen, builds a vertical LinearLayout
 * holding one MainView that fills it, and starts that view's MainThread. The screen is kept on
 * only between onResume and onPause. onPause also stops the thread and finishes the activity, so
 * leaving the screen ends it rather than pausing it. Options menu creation, preparation and item
 * selection are all passed to the view's MainThread, and its result is returned.
 */
package jp.eldeza.apli.savinggamere;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class MainActivity extends Activity{
    private MainView view = null;					//ボールメインView
    private LinearLayout layout = null;
    private Window window= null;

    /**
     * Makes the view fill the layout in both directions.
     */
    private static final int FP = LinearLayout.LayoutParams.FILL_PARENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ステータス・バー無しの設定
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setTheme(android.R.style.Theme_Holo);
        dspMainLayout();
    }

    @Override
    protected void onStart() {								//onCreate もしくは onRestart が呼ばれた直後
        super.onStart();
    }
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {		//onStart の後に呼ばれる
        super.onRestoreInstanceState(savedInstanceState);
    }
    @Override
    protected void onResume() {								//onStart もしくは onPause が呼ばれた直後
        super.onResume();
        // onPause reads this field, and it is set here because onResume always runs before
        // onPause.
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
    // アプリが破棄されたあと、同じアプリのインスタンスが作られた際に、onCreate()メソッドの引数に渡される。
    @Override
    protected void onSaveInstanceState(Bundle outState) {		//onStop の前に呼ばれる
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {								//onResume ~ onStop が呼ばれる直前
        super.onPause();
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // stopThread joins the thread, so the UI thread blocks here until MainThread has ended.
        view.stopThread();
        finish();
    }
    @Override
    protected void onStop() {									//onDestroy が呼ばれる前
        super.onStop();
        // スレッドの削除
        view.stopThread();
    }
    @Override
    protected void onDestroy() {								//onStop の後
        super.onDestroy();
    }
    @Override
    protected void onRestart() {
        super.onRestart();
    }


    //--------メニューボタン関連--------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return this.view.getThread().onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return this.view.getThread().onPrepareOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return view.getThread().onOptionsItemSelected(item);	//MainThreadのonOptionsItemSelectedの結果を返す
    }
    ///----------------------------------

    //メインレイアウト作成
    public void dspMainLayout() {

        // mainviewの大きさ等の設定　と　メインスレッドの動作開始
        view = new MainView(this);
        view.setLayoutParams(new ViewGroup.LayoutParams(FP, FP));
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(view);
        setContentView(layout);

        // getThread returns null until this call, and the menu callbacks call into its result, so
        // the thread must be started here during onCreate.
        view.startThread(this);

    }
}
