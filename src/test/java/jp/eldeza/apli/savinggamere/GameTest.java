/*
 * Plays the game end to end: each test calls launch(), sends touches to the game view at x 360,
 * and checks what comes back in three ways: the frames ShadowDisplaySurface keeps, the latest
 * toast, and the "savinggamere" shared preferences. Frames come from the game's own thread, so
 * every check goes through await. That method idles the main looper and polls a condition until it
 * holds or 30 seconds pass. Preferences are seeded before launch() so the game starts at a chosen
 * stage or high score. launch() must run before any helper, because view and surface are set only
 * there, and stopGame() ends the game thread after each test.
 */
package jp.eldeza.apli.savinggamere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

/** The game's jobs, played through MainActivity on the 720x1280 screen of robolectric.properties. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDisplaySurface.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {

    /**
     * Frames are flat arrays stored row by row, so the pixel at (x, y) is frame[y * WIDTH + x].
     */
    private static final int WIDTH = 720;
    /**
     * Every touch is sent at this x, the horizontal centre, so only y picks a button or shapes a
     * drag.
     */
    private static final int CENTER_X = 360;
    // Centres of the title screen's buttons ▲, ▼ and ゲーム開始.
    private static final int UP_Y = 475;
    private static final int DOWN_Y = 595;
    private static final int START_Y = 725;
    /**
     * count compares exact colour values, so only pixels of exactly this colour, not blended
     * edges, show the coin.
     */
    private static final int COPPER = Color.rgb(184, 115, 51);	// the 10 yen coin's placeholder

    /**
     * The game reads this same preferences file. Tests write to it before launch() to set the
     * starting state and read it afterwards to check what was saved.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("savinggamere", Context.MODE_PRIVATE);
    private ActivityController<MainActivity> controller;
    private MainView view;
    private ShadowDisplaySurface surface;

    /**
     * Runs after every test; every test calls launch(), so view is always set here.
     */
    @After
    public void stopGame() {
        view.stopThread();
    }

    @Test
    public void launchShowsTheTitleAndKeepsTheScreenOn() throws Exception {
        launch();
        // A frame begun after launch, so the title is fully drawn rather than an earlier or
        // partial frame.
        int[] frame = frameAfterNow();
        // x 290 lies inside both arrow buttons, whose fill is plain blue.
        assertEquals(Color.BLUE, frame[UP_Y * WIDTH + 290]);
        assertEquals(Color.BLUE, frame[DOWN_Y * WIDTH + 290]);
        // The start button must show both its blue face and white text somewhere in the box x
        // 259..460, y 700..747.
        assertTrue("ゲーム開始 on blue", count(frame, 259, 700, 461, 748, Color.BLUE) > 0
                && count(frame, 259, 700, 461, 748, Color.WHITE) > 0);
        assertTrue((controller.get().getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void stageSelectStaysWithinTheUnlockedStages() throws Exception {
        // With stageMax 1 only the first two stages can be chosen, and the taps end on the second,
        // whose target is 800 yen.
        prefs.edit().putInt("stageMax", 1).commit();
        launch();
        // Stage 1, 1; up to 2, 2, 2; down to 1, 1; up to 2.
        for (int y : new int[] {DOWN_Y, UP_Y, UP_Y, UP_Y, DOWN_Y, DOWN_Y, UP_Y}) {
            tap(y);
        }
        tap(START_Y);
        awaitToast("目標額：800円 ");
    }

    @Test
    public void startingARoundShowsTheTargetAndTheField() throws Exception {
        launch();
        tap(START_Y);
        awaitToast("目標額：500円 ");
        // gameCnt counts started games and is 1 after the first; stageNo is saved as 0 for the
        // first stage.
        assertEquals(1, prefs.getInt("gameCnt", 0));
        assertEquals(0, prefs.getInt("stageNo", -1));
        awaitField(true);
    }

    @Test
    public void aCoinIsSpentOnlyWhenLaunched() throws Exception {
        launch();
        tap(START_Y);
        awaitField(true);
        int[] fiveCoins = frameAfterNow();

        // Steps of 40 pixels (1000, 960, ..., 760) count as too fast: the game answers with a
        // toast and does not launch a coin.
        shoot(40);
        awaitToast("速すぎます！");
        // A drag that stops at 970 never reaches y 780, the field's lower edge, so no coin leaves
        // either.
        touch(MotionEvent.ACTION_DOWN, 1000);
        touch(MotionEvent.ACTION_MOVE, 970);
        touch(MotionEvent.ACTION_UP, 970);
        // The coin counter's pixels still match the earlier frame, so neither drag used up a coin.
        assertTrue(sameCoinCount(fiveCoins, frameAfterNow()));

        // Steps of 30 (1000, 970, ..., 760) are accepted and launch a coin.
        shoot(30);
        await("the coin travels up the field",
                () -> count(surface.getLastFrame(), 20, 20, 700, 700, COPPER) > 0);
        assertFalse(sameCoinCount(fiveCoins, frameAfterNow()));
    }

    @Test
    public void theRoundEndsAfterFiveCoinsAndKeepsTheHighScore() throws Exception {
        // Any finished round saves at least its 500-yen target, so a seeded high score of 100 must
        // be replaced.
        prefs.edit().putInt("highscore_money", 100).commit();
        launch();
        int saved = playRound(500);
        assertTrue(saved >= 500);
        assertEquals(saved, prefs.getInt("highscore_money", 0));
    }

    @Test
    public void clearingTheHighestStageUnlocksTheNext() throws Exception {
        // Starts on the highest unlocked stage (stageNo 9), with a high score this round's savings
        // stay below.
        prefs.edit().putInt("stageMax", 9).putInt("stageNo", 9).putInt("highscore_money", 5000)
                .commit();
        launch();
        // Clearing the highest unlocked stage raises stageMax and moves stageNo to the new stage;
        // the high score stays 5000 because this round saved less.
        playRound(600);
        assertTrue(lastToast().endsWith("円 目標額クリア！"));
        assertEquals(10, prefs.getInt("stageMax", 0));
        assertEquals(10, prefs.getInt("stageNo", 0));
        assertEquals(5000, prefs.getInt("highscore_money", 0));

        // At stageNo 10 the target is 800, and clearing it shows the all-clear message instead of
        // raising stageMax past 10.
        playRound(800);
        assertTrue(lastToast().endsWith("円 目標額クリア！ 全面クリアおめでとー！！"));
        assertEquals(10, prefs.getInt("stageMax", 0));

        // Stepping down to stageNo 9 and meeting its target gives no clear message and leaves
        // stageMax at 10, since only the highest unlocked stage unlocks the next.
        tap(DOWN_Y);
        playRound(600);
        assertTrue(lastToast().endsWith("円 "));
        assertEquals(10, prefs.getInt("stageMax", 0));
        assertEquals(9, prefs.getInt("stageNo", 0));
    }

    @Test
    public void menuItemsShowThePagesInAWebView() throws Exception {
        launch();
        // Menu item ids 1 and 2 each load a page into the activity's web view, and the view is
        // looked up again after each click.
        shadowOf(controller.get()).clickMenuItem(1);
        WebView web = controller.get().findViewById(R.id.webview);
        assertEquals("https://apps.sample-studio.example/android_appli/ex/privacy_policy.html",
                shadowOf(web).getLastLoadedUrl());

        shadowOf(controller.get()).clickMenuItem(2);
        web = controller.get().findViewById(R.id.webview);
        assertEquals("https://apps.sample-studio.example/home/", shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void leavingEndsTheGameAndTheActivity() throws Exception {
        launch();
        // Nothing is awaited after pause, so the game thread must already have ended and the
        // activity be finishing by the time pause returns.
        controller.pause();
        assertFalse(view.getThread().isAlive());
        assertTrue(controller.get().isFinishing());
    }

    private void launch() {
        // setup() takes the activity through create, start and resume, after which the game starts
        // posting frames.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup content = controller.get().findViewById(android.R.id.content);
        // The game view is the first child of the layout set as the activity's content.
        view = (MainView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        // @Config registers ShadowDisplaySurface for SurfaceView, so the view's shadow is that
        // class and holds the posted frames.
        surface = Shadow.extract(view);
    }

    /** Starts the stage with this target, saves it in five good shots and ends the round. */
    private int playRound(int target) throws Exception {
        tap(START_Y);
        awaitToast("目標額：" + target + "円 ");
        awaitField(true);
        for (int i = 0; i < 5; i++) {
            // The first four shots play normally. Setting money to the target just before the
            // fifth makes sure the target is met, whatever the earlier coins did.
            if (i == 4) {
                // Coins fall in the hole by luck, so the savings are set through reflection.
                Field saved = MainThread.class.getDeclaredField("money");
                saved.setAccessible(true);
                // The write is made while holding the holder's monitor, so it cannot interleave
                // with game code that synchronizes on the same holder.
                synchronized (view.getHolder()) {
                    saved.setInt(view.getThread(), target);
                }
            }
            shoot(30);
        }
        // The round-end toast begins with the savings. Waiting for the title's black frame as well
        // makes sure the next tap reaches the title screen.
        await("the end of the round", () -> lastToast().startsWith("貯金額："));
        awaitField(false);
        // The digits between 貯金額： and 円 are the savings, and .* takes any clear message after
        // them. The result can exceed the target if the fifth coin also scores.
        Matcher m = Pattern.compile("貯金額：(\\d+)円.*").matcher(lastToast());
        assertTrue(m.matches());
        return Integer.parseInt(m.group(1));
    }

    /** A drag up from the strip below the field in even steps until past its bottom edge. */
    private void shoot(int step) {
        // With step 30 the moves go to 970, 940, ..., 790, 760; the first move below 780 ends the
        // loop, and the release happens there.
        int y = 1000;
        touch(MotionEvent.ACTION_DOWN, y);
        while (y > 780) {
            y -= step;
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, y);
    }

    private void tap(int y) {
        // There is no move between down and up, so a tap is never read as a drag.
        touch(MotionEvent.ACTION_DOWN, y);
        touch(MotionEvent.ACTION_UP, y);
    }

    private void touch(int action, int y) {
        // Down time is 0 for every event; only the action, y and event time change.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, CENTER_X, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private String lastToast() {
        // Before any toast this is null. Mapping it to "" lets callers use equals, startsWith and
        // endsWith without a null check.
        String text = ShadowToast.getTextOfLatestToast();
        return text == null ? "" : text;
    }

    private void awaitToast(String text) throws Exception {
        await(text, () -> text.equals(lastToast()));
    }

    /** The field's frame is white outside, the title's black. */
    private void awaitField(boolean shown) throws Exception {
        // Pixel (5, 5) sits in the top-left corner, clear of either screen's content.
        int colour = shown ? Color.WHITE : Color.BLACK;
        await(shown ? "the field" : "the title", () -> surface.getLastFrame() != null
                && surface.getLastFrame()[5 * WIDTH + 5] == colour);
    }

    /** A frame begun after this call, so it shows what was touched before it. */
    private int[] frameAfterNow() throws Exception {
        // Two changes are awaited because the first new frame may have been begun before this
        // call; the second must have begun after it. Each post stores a new array, so comparing
        // references is enough to spot a new frame.
        for (int i = 0; i < 2; i++) {
            int[] before = surface.getLastFrame();
            await("a new frame", () -> surface.getLastFrame() != before);
        }
        return surface.getLastFrame();
    }

    /** The coin count, 枚数：N枚, below the coins' reach and left of where a coin is dragged. */
    private boolean sameCoinCount(int[] a, int[] b) {
        // A single differing pixel in x 25..229, y 771..797 counts as a changed coin count.
        for (int x = 25; x < 230; x++) {
            for (int y = 771; y < 798; y++) {
                if (a[y * WIDTH + x] != b[y * WIDTH + x]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Right and bottom are exclusive, and colours must match exactly, alpha included.
     */
    private static int count(int[] frame, int left, int top, int right, int bottom, int colour) {
        int n = 0;
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                if (frame[y * WIDTH + x] == colour) {
                    n++;
                }
            }
        }
        return n;
    }

    private void await(String what, BooleanSupplier done) throws Exception {
        // The condition is checked before the deadline, so a condition that first holds on the
        // last pass still succeeds.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs work posted to the main thread, such as showing a toast, before each
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
            // The short sleep gives the game thread time to post another frame.
            Thread.sleep(5);
        }
    }
}
