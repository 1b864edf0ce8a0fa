/*
 * Checks single game rules without running the game loop: a MainThread is built but never started,
 * and its methods are called on the test thread. Private fields are set and read by name. The
 * private screen methods scrnGame001 (the title screen, given one touch) and scrnGame002 (one
 * frame of play) are invoked through reflection with a null canvas. Every ball uses the same coin
 * bitmap, so the worked distances below follow from its radius.
 */
package jp.eldeza.apli.savinggamere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Ball's movement rules and MainThread's collision, button, hole and round start rules, on a 720x1280 screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {

    private final Bitmap coin = Bitmap.createBitmap(41, 41, Bitmap.Config.ARGB_8888);	// r = 20
    private MainThread thread;

    @Before
    public void makeThread() {
        // Not started: the rules are called directly.
        thread = new MainThread(null, Robolectric.buildActivity(MainActivity.class).get(), new Handler());
        thread.init();
    }

    @Test
    public void moveScalesTheSpeedAndStopsBelowTheThreshold() {
        // The last constructor argument is the coin's value, as the hole test shows by adding 1,
        // 10 or 100 to money.
        Ball ball = new Ball(0, coin, 100, 100, 10, -10, 10);
        // The position first moves by the old speed (100 + 10, 100 − 10). Only then is the speed
        // scaled by 0.9, to 9 and −9. The result true means the ball is still moving.
        assertTrue(ball.move(0.9));
        assertEquals(110, ball.getX(), 1e-9);
        assertEquals(90, ball.getY(), 1e-9);
        assertEquals(9, ball.getSX(), 1e-9);
        assertEquals(-9, ball.getSY(), 1e-9);

        Ball slow = new Ball(1, coin, 100, 100, 0.3, 0, 10);
        assertFalse(slow.move(0.7));	// 0.21² is below 0.05
    }

    @Test
    public void reflectClampsTheBallAndFlipsItAtEachEdge() {
        Ball topLeft = new Ball(0, coin, 10, 5, -3, -4, 10);
        // With these bounds x is clamped to 20..660 and y to 20..720. At each edge crossed the
        // position is clamped and that axis's speed changes sign.
        topLeft.reflect(20, 740, 20, 680);
        assertEquals(20, topLeft.getX(), 1e-9);
        assertEquals(20, topLeft.getY(), 1e-9);
        assertEquals(3, topLeft.getSX(), 1e-9);
        assertEquals(4, topLeft.getSY(), 1e-9);

        Ball bottomRight = new Ball(1, coin, 670, 730, 3, 4, 10);
        bottomRight.reflect(20, 740, 20, 680);
        assertEquals(660, bottomRight.getX(), 1e-9);
        assertEquals(720, bottomRight.getY(), 1e-9);
        assertEquals(-3, bottomRight.getSX(), 1e-9);
        assertEquals(-4, bottomRight.getSY(), 1e-9);
    }

    @Test
    public void reflect2NudgesAnOverlappingBallTowardTheNearerSide() {
        // The box 300..350 widened by 2r is 260..350: x 340 is nearer its right side.
        Ball ball = new Ball(0, coin, 340, 340, 0, 0, 10);
        // Each axis moves one pixel toward the nearer side instead of jumping out of the box, so
        // 340 becomes 341 on both.
        ball.reflect2(300, 350, 300, 350);
        assertEquals(341, ball.getX(), 1e-9);
        assertEquals(341, ball.getY(), 1e-9);
    }

    @Test
    public void isHitCountsTouchingBalls() {
        Ball ball = new Ball(0, coin, 100, 100, 0, 0, 10);
        // Balls exactly 2r apart, here the sides of a 24-32-40 triangle, count as hitting; 41
        // apart they do not.
        assertTrue(ball.isHit(124, 132, 20));	// 40 apart
        assertTrue(ball.isHit(76, 68, 20));
        assertFalse(ball.isHit(141, 100, 20));
    }

    @Test
    public void collidePushesBallsApartAndExchangesSpeedAlongTheLine() {
        Ball moving = new Ball(0, coin, 100, 100, 3, 0, 10);
        Ball still = new Ball(1, coin, 130, 100, 0, 0, 10);
        // Only the first ball is moved: it is pushed back to 130 − 41 = 89. The speed along the
        // line of centres, here the x axis, passes wholly from the moving ball to the still one,
        // as with equal masses.
        thread.collide(moving, still);
        assertEquals(89, moving.getX(), 1e-9);	// 2r + 1 from the other
        assertEquals(100, moving.getY(), 1e-9);
        assertEquals(0, moving.getSX(), 1e-9);
        assertEquals(0, moving.getSY(), 1e-9);
        assertEquals(3, still.getSX(), 1e-9);
        assertEquals(0, still.getSY(), 1e-9);
    }

    @Test
    public void touchBtnRectNeedsTheActionAndTheInside() {
        // Read as x 100, y 200, width 50, height 40: a DOWN inside passes, an UP does not, and the
        // left edge x 100 and bottom edge y 240 both count as outside.
        int[] rect = {100, 200, 50, 40};
        assertTrue(thread.touchBtnRect(event(MotionEvent.ACTION_DOWN, 125, 220), rect, 0));
        assertFalse(thread.touchBtnRect(event(MotionEvent.ACTION_UP, 125, 220), rect, 0));
        assertFalse(thread.touchBtnRect(event(MotionEvent.ACTION_DOWN, 100, 220), rect, 0));
        assertFalse(thread.touchBtnRect(event(MotionEvent.ACTION_DOWN, 125, 240), rect, 0));
    }

    @Test
    public void onlyTheLitHoleCountsACoinAndOnlyOnce() throws Exception {
        // Top hole x 210..450 at y up to 40; side holes y 150..390, left x up to 40, right from 650.
        for (int goal = 0; goal < 3; goal++) {
            set("money", 0);
            set("walls", new ArrayList<Wall>());
            set("balls", new ArrayList<>(Arrays.asList(
                    new Ball(0, coin, 300, 20, 0, 0, 1),
                    new Ball(1, coin, 20, 300, 0, 0, 10),
                    new Ball(2, coin, 655, 300, 0, 0, 100))));
            set("goal_num", goal);
            // Goal 0 is the left hole (value 10), goal 1 the top (1), goal 2 the right (100). Two
            // frames are run, so a coin counted again on the second frame would show as double
            // money.
            update(2);
            assertEquals(new int[] {10, 1, 100}[goal], get("money"));
        }
    }

    @Test
    public void aRoundStartsWithNoCoinInTheTopHole() throws Exception {
        // A fixed seed makes the ten round layouts the same on every run.
        thread.rnd = new Random(1);
        set("stageNo", 1);
        set("stageMax", 1);
        for (int round = 0; round < 10; round++) {
            // Each round starts from the title and is checked after one frame; money staying 0
            // shows no coin started where it scores.
            startRound();
            update(1);
            assertEquals(0, get("money"));
        }
    }

    @Test
    public void stageZeroMovesItsGoalOnFromTheLeftHoleAfterAnotherStage() throws Exception {
        set("stageMax", 4);
        set("stageNo", 4);
        startRound();	// the right hole
        set("stageNo", 0);
        // Stage 0 starts right after stage 4. After 101 frames its goal is 1, the top hole by the
        // hole test's numbering.
        startRound();
        update(101);
        assertEquals(1, get("goal_num"));
    }

    /** Presses ゲーム開始 on the title screen. */
    private void startRound() throws Exception {
        Method title = MainThread.class.getDeclaredMethod("scrnGame001",
                android.graphics.Canvas.class, MotionEvent.class);
        title.setAccessible(true);
        // (360, 725) is the centre of the ゲーム開始 button on this 720-wide screen.
        title.invoke(thread, null, event(MotionEvent.ACTION_DOWN, 360, 725));
    }

    private void update(int frames) throws Exception {
        Method update = MainThread.class.getDeclaredMethod("scrnGame002",
                android.graphics.Canvas.class, MotionEvent.class);
        update.setAccessible(true);
        for (int i = 0; i < frames; i++) {
            // A null event means no touch in that frame.
            update.invoke(thread, null, null);
        }
    }

    private static MotionEvent event(int action, float x, float y) {
        // Both times are 0 and there is no meta state; only the action and position vary.
        return MotionEvent.obtain(0, 0, action, x, y, 0);
    }

    private void set(String name, Object value) throws Exception {
        // Fields are found by name at run time, so renaming one in MainThread makes the test fail
        // with NoSuchFieldException instead of failing to compile.
        Field field = MainThread.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(thread, value);
    }

    private Object get(String name) throws Exception {
        Field field = MainThread.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(thread);
    }
}
