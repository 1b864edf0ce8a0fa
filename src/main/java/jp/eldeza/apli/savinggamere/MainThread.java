/*
 * Runs a coin-flicking savings game on a SurfaceView. A render thread locks the holder's canvas
 * and, for the current screen, makes one update pass (null canvas, null event) and then one draw
 * pass through the same screen method. Touch events arrive on another thread and call those screen
 * methods with an event, under the same holder lock, so both paths share the screen state, balls
 * and walls. Starting from the title screen scatters value-tagged balls, builds the stage's walls
 * and goal, and switches to play, where dragged 10-value balls are launched, collide, bounce and
 * score when inside the active goal strip. Once launches run out and no ball reports motion, the
 * high score and stage progress go to SharedPreferences and the title screen returns.
 */
package jp.eldeza.apli.savinggamere;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

/**
 * run() keeps drawing frames until setThreadLoop(false) clears loopFlg; init() is called once
 * before the first frame.
 */
public class MainThread extends Thread {

	/**
	 * Besides drawing the 500 ball, its width and height size the goal strips, the goal hit
	 * margins and the spawn ranges.
	 */
	private Bitmap img_ball500 = null;

	/**
	 * Used for preferences, resources, toasts and, from the options menu, to replace the
	 * activity's content view.
	 */
	private MainActivity context = null;

	private SurfaceHolder holder = null;

	private int SCREEN_WIDTH = 0;
	/**
	 * Playing-area height: the display height less 200 px. The centre, borders, launch zone and
	 * goal strips all derive from it.
	 */
	private int SCREEN_HEIGHT = 0;
	private int CENTER_X = 0;
	private int CENTER_Y = 0;

	/**
	 * Read by run() before each frame and written only under the holder lock.
	 */
	private boolean loopFlg = true;

	public static final int RUNNING = 0;

	private SharedPreferences pref = null;
	private SharedPreferences.Editor editor = null;

	/**
	 * Toasts are posted through this handler, so they are shown on its thread and not on the
	 * render thread.
	 */
	private Handler mHandler = null;
	/**
	 * Holds the text that the posted Runnable reads when it runs.
	 */
	private String tstMsg = null;


	private static final int SCRN_GAME_001 = 1;
	private static final int SCRN_GAME_002 = 2;
	private static final int SCRN_GAME_003 = 3;
	private static final int SCRN_GAME_004 = 4;
	private static final int SCRN_GAME_005 = 5;
	private static final int SCRN_GAME_006 = 6;
	private static final int SCRN_GAME_RANKING = 9;

	private static final int SCRN_GAME_900 = 900;
	private static final int SCRN_GAME_901 = 901;

	/**
	 * Picks which screen method mainProc and onTouchEvent call. Only 1 (title) and 2 (play) have
	 * cases; any other value makes both do nothing.
	 */
	private int scrn = SCRN_GAME_001;

	private int pCnt = 0;

	/**
	 * pWHITE (text size 40) is also the paint whose size and font metrics set every title-screen
	 * button rectangle.
	 */
	private Paint pBLACK = null;
	private Paint pWHITE = null;
	private Paint pYELLOW = null;
	private Paint pWHITE2 = null;
	private Paint pWHITE3 = null;
	private Paint pBLUE = null;
	private Paint pRED = null;
	private Paint pWHITE4 = null;
	private Paint pGRAY = null;

	/**
	 * Each Ball's kind equals its coin value; the same numbers are passed as literals to the Ball
	 * constructor and summed by addMoney.
	 */
	private static final int KIND_100YEN = 100;
	private static final int KIND_500YEN = 500;
	private static final int KIND_50YEN = 50;
	private static final int KIND_10YEN = 10;
	private static final int KIND_5YEN = 5;
	private static final int KIND_1YEN = 1;
	private Bitmap img_ball10 = null;
	private Bitmap img_ball50 = null;
	private Bitmap img_ball100 = null;
	private Bitmap img_ball5 = null;
	private Bitmap img_ball1 = null;

	/**
	 * Rebuilt on each game start. Launched balls are appended and pocketed balls are only flagged
	 * unused, so indices stay valid and the list only grows during a game.
	 */
	private ArrayList<Ball> balls = null;

	/**
	 * Play-field borders set by init() and passed to Ball.reflect each frame.
	 */
	private double kabe_d = 0.0;
	private double kabe_u = 0.0;
	private double kabe_r = 0.0;
	private double kabe_l = 0.0;

	/**
	 * Indices into the int[4] button rectangles {x, y, width, height}; BTN_W_HOSEI widens every
	 * button by 2 px.
	 */
	private static final int BTN_X = 0;
	private static final int BTN_Y = 1;
	private static final int BTN_W = 2;
	private static final int BTN_H = 3;
	private static final int BTN_W_HOSEI = 2;

	/**
	 * Passed to Ball.move every frame.
	 */
	private double friction = 0.98;

	/**
	 * Position of the coin being dragged in the launch zone; -100 hides it, because the draw pass
	 * shows it only when both values are non-negative.
	 */
	private float fakeball_x = -100;
	private float fakeball_y = -100;
	/**
	 * The previous drag position; the difference from the current one becomes the launched ball's
	 * velocity.
	 */
	private float fakeball_x_bk = -100;
	private float fakeball_y_bk = -100;
	/**
	 * Index of the ball just appended on launch, used for the set-up calls that follow.
	 */
	private int ball_num = 0;
	/**
	 * Running id handed to each new Ball; it is only ever incremented, so ids keep rising across
	 * games.
	 */
	private int ball_max = 0;
	/**
	 * Goal strips as (OX, OY)-(MX, MY) rectangles: HOLE1 along the top, HOLE2 on the left edge,
	 * HOLE3 on the right edge.
	 */
	private float HOLE1_OX = 0;
	private float HOLE1_OY = 0;
	private float HOLE1_MX = 0;
	private float HOLE1_MY = 0;
	private float HOLE2_OX = 0;
	private float HOLE2_OY = 0;
	private float HOLE2_MX = 0;
	private float HOLE2_MY = 0;
	private float HOLE3_OX = 0;
	private float HOLE3_OY = 0;
	private float HOLE3_MX = 0;
	private float HOLE3_MY = 0;
	/**
	 * True from a valid press in the launch zone until the coin is launched, rejected or released.
	 */
	private boolean touchflg = false;
	private int money = 0;
	private int highscore_money = 0;
	/**
	 * Launches left in the current game; set to 5 at start, and the game can end only once it
	 * reaches 0.
	 */
	private int coin = 0;


	/**
	 * Active goal: 0 left strip, 1 top strip, 2 right strip. goal_hk and goal_cnt drive stage 0's
	 * cycling through them.
	 */
	private int goal_num = 0;
	private int goal_hk = 0;
	private int goal_cnt = 0;

	private String namae = null;
	private int num1 = 0;
	private int num2 = 0;
	private int num3 = 0;
	private String kurai = null;
	/**
	 * Persisted count of games started, the selected stage, and the highest unlocked stage.
	 */
	private int gameCnt = 0;
	private int stageNo = 0;
	private int stageMax = 0;
	private static final String[][] KIGOU = { { "A", "B", "C", "D", "E", "F",
			"G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
			"T", "U", "V", "W", "X", "Y", "Z" },
			{ " ", "1", "2", "3", "4", "5", "6", "7", "8", "9", "0", "+", "-",
					"*", "/", "=", "_", "!", "?", "#", "%", "$", "&", "@" } };

	/**
	 * Target amount per stage, indexed by stageNo 0..10. The unlock code stops raising stageMax at
	 * 10, so that index stays inside these 11 entries.
	 */
	private static final int[] MOKUHYO_MONEY = { 500,
		              800,
		              700,
		              700,
		              600,
		              600,
		              700,
		              900,
		              700,
		              600,
		             800 };

	/**
	 * Obstacles for the current stage. The moving-wall code reads walls.get(0) and get(1) by
	 * position.
	 */
	private ArrayList<Wall> walls = null;

	/**
	 * Current position and direction or phase of the one or two moving walls on stages 3, 7 and
	 * 10.
	 */
	private int wall_x1 = 0;
	private int wall_y1 = 0;
	private int wall_hk1 = 0;
	private int wall_x2 = 0;
	private int wall_y2 = 0;
	private int wall_hk2 = 0;
	/**
	 * Frame counter that lets stage 7's second wall step once every third frame.
	 */
	private int wall_cnt = 0;

	Random rnd = new Random();

	/**
	 * Must be given a ready MainActivity: the display size, preferences, bitmaps and goal strips
	 * are all fixed here, once.
	 */
	public MainThread(SurfaceHolder surfaceHolder, MainActivity context,
			Handler mHandler) {
		this.holder = surfaceHolder;
		this.context = context;
		this.mHandler = mHandler;
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		SCREEN_WIDTH = display.getWidth();
		SCREEN_HEIGHT = display.getHeight() -200;
		CENTER_X = SCREEN_WIDTH / 2;
		CENTER_Y = SCREEN_HEIGHT / 2;

		// Preference keys used: highscore_money, stageNo, stageMax and gameCnt.
		pref = this.context.getSharedPreferences("savinggamere",
				Activity.MODE_PRIVATE);
		editor = pref.edit();


		Resources res = this.context.getResources();

		img_ball10 = BitmapFactory.decodeResource(res, R.drawable.ball10);
		img_ball50 = BitmapFactory.decodeResource(res, R.drawable.ball50);
		img_ball100 = BitmapFactory.decodeResource(res, R.drawable.ball100);
		img_ball500 = BitmapFactory.decodeResource(res, R.drawable.ball500);
		img_ball5 = BitmapFactory.decodeResource(res, R.drawable.ball5);
		img_ball1 = BitmapFactory.decodeResource(res, R.drawable.ball1);

		pBLACK = new Paint();
		pBLACK.setColor(Color.BLACK);

		pGRAY = new Paint();
		pGRAY.setColor(Color.DKGRAY);

		pWHITE = new Paint();
		pWHITE.setColor(Color.WHITE);
		pWHITE.setTextSize(40.0f);

		pWHITE2 = new Paint();
		pWHITE2.setColor(Color.WHITE);
		pWHITE2.setStrokeWidth(2.0f);

		pWHITE2.setStyle(Paint.Style.STROKE);

		pWHITE3 = new Paint();
		pWHITE3.setColor(Color.WHITE);
		pWHITE3.setTextSize(32.0f);

		pYELLOW = new Paint();
		pYELLOW.setColor(Color.YELLOW);
		pYELLOW.setTextSize(40.0f);

		pBLUE = new Paint();
		pBLUE.setColor(Color.BLUE);

		pRED = new Paint();
		pRED.setColor(Color.RED);
		pRED.setTextSize(40.0f);

		pWHITE4 = new Paint();
		pWHITE4.setColor(Color.WHITE);
		pWHITE4.setTextSize(48.0f);

		// With CENTER_X 540 and a 50 px wide 500 ball, the top strip spans x 440..640, y 20..40.
		HOLE1_OX = CENTER_X - img_ball500.getWidth() * 2;
		HOLE1_OY = 20;
		HOLE1_MX = CENTER_X + img_ball500.getWidth() * 2;
		HOLE1_MY = 40;

		HOLE2_OX = 20;
		// The left and right strips span three to seven ball heights down, e.g. y 150..350 for a
		// 50 px ball.
		HOLE2_OY = img_ball500.getHeight() * 3;
		HOLE2_MX = 40;
		HOLE2_MY = img_ball500.getHeight() * 3 + img_ball500.getHeight() * 4;

		HOLE3_OX = SCREEN_WIDTH - 40;
		HOLE3_OY = img_ball500.getHeight() * 3;
		HOLE3_MX = SCREEN_WIDTH - 20;
		HOLE3_MY = img_ball500.getHeight() * 3 + img_ball500.getHeight() * 4;

	}

	@Override
	public void run() {
		Canvas canvas = null;
		// Borders and saved progress have to be loaded before the first frame uses them.
		init();

		while (loopFlg) {
			try {
				// lockCanvas returns null while the surface is not ready; continue still runs
				// finally, which skips the unlock because canvas is null.
				canvas = holder.lockCanvas();
				if (canvas == null)
					continue;
				// Same lock as onTouchEvent and setThreadLoop, so touches and stop requests fall
				// between frames.
				synchronized (holder) {
					mainProc(canvas);
				}
			} catch (Exception e) {
				// A failing frame is printed and skipped; finally still posts the canvas and the
				// loop goes on.
				e.printStackTrace();
			} finally {
				if (canvas != null) {
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	public void setThreadLoop(boolean loopFlg) {
		// The loop exits after the frame in progress, since run() checks the flag only between
		// frames.
		synchronized (holder) {
			this.loopFlg = loopFlg;
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Touches take the frame's lock, so they never change the balls while a frame updates or
		// draws them.
		synchronized (holder) {
			switch (scrn) {
			case SCRN_GAME_001:
				scrnGame001(null, event);
				break;
			case SCRN_GAME_002:
				scrnGame002(null, event);
				break;

			}
		}
		// Every event is reported as consumed, so the whole gesture (down, move, up) keeps
		// arriving.
		return true;
	}

	private void mainProc(Canvas canvas) {
		// Each screen first updates its state with no canvas and no event, then draws the result.
		switch (scrn) {
		case SCRN_GAME_001:
			scrnGame001(null, null);
			scrnGame001(canvas, null);
			break;
		case SCRN_GAME_002:
			scrnGame002(null, null);
			scrnGame002(canvas, null);
			break;
		}
	}

	public void init() {

		// Bottom border sits 340 px above the playing-area bottom, e.g. 1380 for a height of 1720;
		// the launch zone lies below it.
		kabe_d = SCREEN_HEIGHT - 340 ;
		kabe_u = 20;
		kabe_r = SCREEN_WIDTH - 40;
		kabe_l = 20;

		highscore_money = pref.getInt("highscore_money", 0);

		stageNo = pref.getInt("stageNo", 0);
		stageMax = pref.getInt("stageMax", 0);
		gameCnt = pref.getInt("gameCnt", 0);

	}

	private void scrnGame001(Canvas canvas, MotionEvent event) {

		// Recomputed on every call from pWHITE: the start button is 5*40+2 = 202 px wide at
		// CENTER_X-101, up and down are 162 px wide, all one font line tall.
		int[] btnStart = new int[4];
		int[] btnUp = new int[4];
		int[] btnDown = new int[4];

		btnStart[BTN_X] = CENTER_X
				- ((int) (5 * pWHITE.getTextSize()) + BTN_W_HOSEI) / 2;
		btnStart[BTN_Y] = (int) (CENTER_Y + 200 + pWHITE.getFontMetrics().top);
		btnStart[BTN_W] = (int) (5 * pWHITE.getTextSize()) + BTN_W_HOSEI;
		btnStart[BTN_H] = (int) (pWHITE.getFontMetrics().bottom - pWHITE
				.getFontMetrics().top);

		btnUp[BTN_X] = CENTER_X - ((int) (4 * pWHITE.getTextSize()) + BTN_W_HOSEI)
				/ 2;
		btnUp[BTN_Y] = (int) (CENTER_Y - 50 + pWHITE.getFontMetrics().top);
		btnUp[BTN_W] = (int) (4 * pWHITE.getTextSize()) + BTN_W_HOSEI;
		btnUp[BTN_H] = (int) (pWHITE.getFontMetrics().bottom - pWHITE
				.getFontMetrics().top);

		btnDown[BTN_X] = CENTER_X - ((int) (4 * pWHITE.getTextSize()) + BTN_W_HOSEI)
				/ 2;
		btnDown[BTN_Y] = (int) (CENTER_Y + 70 + pWHITE.getFontMetrics().top);
		btnDown[BTN_W] = (int) (4 * pWHITE.getTextSize()) + BTN_W_HOSEI;
		btnDown[BTN_H] = (int) (pWHITE.getFontMetrics().bottom - pWHITE
				.getFontMetrics().top);


		if (canvas != null) {
			canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pBLACK);

			// The best amount shows only once one is above zero.
			if(  highscore_money >0 ){
				String welcomeMsg = "最高貯金額：" + highscore_money + "円";
				canvas.drawText(welcomeMsg,
						CENTER_X - welcomeMsg.length() * pWHITE.getTextSize() / 2,
						CENTER_Y - 340, pWHITE);
			}

			// money is zeroed only at game start, so after a game this shows that game's result.
			if(  money >0 ){
				String welcomeMsg = "今回貯金額：" + money + "円";
				canvas.drawText(welcomeMsg,
						CENTER_X - welcomeMsg.length() * pWHITE.getTextSize() / 2,
						CENTER_Y - 280, pWHITE);
			}

			String Msg = "【貯金ゲーム１＆２】";
			canvas.drawText(Msg, CENTER_X - Msg.length()
					* pWHITE.getTextSize() / 2, CENTER_Y - 220, pWHITE);

			String MsgStage = "[ステージ]";
			canvas.drawText(MsgStage, CENTER_X - 100, CENTER_Y - 130,
					pWHITE);

			// stage number sits halfway between the up and down text baselines
			String sMsg = " " + (stageNo + 1);
			canvas.drawText(sMsg, btnUp[BTN_X] + btnUp[BTN_W] / 4, CENTER_Y - 50
					+ (CENTER_Y + 70 - (CENTER_Y - 50)) / 2, pWHITE3);

			drawBtnRect(canvas, btnUp, pBLUE);
			canvas.drawText("  ▲  ", btnUp[BTN_X] + btnUp[BTN_W] / 4,
					CENTER_Y - 50, pWHITE);

			drawBtnRect(canvas, btnDown, pBLUE);
			canvas.drawText("  ▼  ", btnDown[BTN_X] + btnDown[BTN_W] / 4,
					CENTER_Y + 70, pWHITE);

			drawBtnRect(canvas, btnStart, pBLUE);
			canvas.drawText("ゲーム開始", btnStart[BTN_X], CENTER_Y + 200,
					pWHITE);

		} else {
			if (event != null) {


				// Buttons react only to ACTION_DOWN, and only one of them per event.
				if (touchBtnRect(event, btnStart, MotionEvent.ACTION_DOWN)) {

					int cnt_x = 0;
					int cnt_y = 0;

					balls = new ArrayList<Ball>();
					// The bound rand(6)+3 is drawn anew on each test, so the count is not fixed in
					// advance: the loop stops at the first i that meets a fresh draw in 3..8.
					for (int i = 0; i < rand(6)+3; i++) {
						// x falls in 60..SCREEN_WIDTH-61, e.g. 60..1019 for 1080. rand needs a
						// positive argument, so narrow screens or a small kabe_d would make these
						// calls throw.
						cnt_x = rand(SCREEN_WIDTH - 120) + 60;
						cnt_y = rand((int) kabe_d - img_ball500.getHeight() - 80) + 60;
						balls.add(new Ball(ball_max++,
								img_ball100, cnt_x, cnt_y, 0, 0, 100));
					}

					// The single 500 ball's x range is shifted right by half its width.
					cnt_x = rand(SCREEN_WIDTH - 120 - img_ball500.getWidth()/2) + 60 + img_ball500.getWidth()/2;
					cnt_y = rand((int) kabe_d - img_ball500.getHeight() - 80) + 60;
					balls.add(new Ball(ball_max++, img_ball500, cnt_x, cnt_y,
							0, 0, 500));

					for (int i = 0; i < rand(6)+3; i++) {
						cnt_x = rand(SCREEN_WIDTH - 120) + 60;
						cnt_y = rand((int) kabe_d - img_ball500.getHeight() - 80) + 60;
						balls.add(new Ball(ball_max++,
								img_ball50, cnt_x, cnt_y, 0, 0, 50));
					}

					for (int i = 0; i < rand(4)+2; i++) {
						cnt_x = rand(SCREEN_WIDTH - 120) + 60;
						cnt_y = rand((int) kabe_d - img_ball500.getHeight() - 80) + 60;
						balls.add(new Ball(ball_max++,
								img_ball5, cnt_x, cnt_y, 0, 0, 5));
					}



					for (int i = 0; i < rand(6)+3; i++) {
						cnt_x = rand(SCREEN_WIDTH - 120) + 60;
						cnt_y = rand((int) kabe_d - img_ball500.getHeight() - 80) + 60;
						balls.add(new Ball(ball_max++,
								img_ball1, cnt_x, cnt_y, 0, 0, 1));
					}

					// Five launches per game; the running total starts again from zero.
					coin = 5;
					money = 0;

					walls = new ArrayList<Wall>();

					// Stage 0 starts its goal cycle at the left hole. The moving-wall code reads
					// walls.get(0) and get(1) by position, so add walls in the order shown.
					switch (stageNo) {
					case 0:
						goal_num = 0;
						goal_hk = 0;
						break;
					case 1:
						goal_num = 1;
						break;
					case 2:
						walls.add(new Wall(
								CENTER_X - 25, 120, 50, 200, pWHITE)
						);
						goal_num = 1;
						break;
					case 3:
						wall_cnt = 0;
						wall_x1 = CENTER_X - 25;
						walls.add(new Wall(
								wall_x1, HOLE2_OY + 50 , 50, 50, pWHITE)
						);
						walls.add(new Wall(
								CENTER_X - 25, HOLE2_MY + 50, 50, 50, pWHITE)
						);
						goal_num = 1;
						break;
					case 4:
						walls.add(new Wall(
								CENTER_X - 50, HOLE2_MY + 40, CENTER_X - HOLE2_MX, 50, pWHITE)
						);
						goal_num = 2;
						break;
					case 5:
						walls.add(new Wall(
								CENTER_X - 150, HOLE2_OY - 50, 50, 50, pWHITE)
						);
						walls.add(new Wall(
								CENTER_X + 100, HOLE2_OY - 50, 50, 50, pWHITE)
						);
						walls.add(new Wall(
								CENTER_X - 150, HOLE2_MY + 50, 50, 50, pWHITE)
						);
						walls.add(new Wall(
								CENTER_X + 100, HOLE2_MY + 50, 50, 50, pWHITE)
						);
						goal_num = 1;
						break;
					case 6:
						walls.add(new Wall(
								CENTER_X - 100, HOLE2_MY + 40, 200, 50, pWHITE)
						);
						goal_num = 1;
						break;
					case 7:
						wall_cnt = 0;
						wall_hk1 = 0;
						wall_hk2 = 0;
						wall_x1 = CENTER_X - 25;
						wall_x2 = CENTER_X - 25;
						walls.add(new Wall(
								wall_x1, HOLE2_OY + 50 , 50, 50, pWHITE)
						);
						walls.add(new Wall(
								wall_x2, HOLE2_MY + 50, 50, 50, pWHITE)
						);
						goal_num = 1;
						break;
					case 8:
						walls.add(new Wall(
								CENTER_X - 150, HOLE2_OY + 50 , 50, 50, pWHITE)
						);
						walls.add(new Wall(
								CENTER_X + 100, HOLE2_OY + 50, 50, 50, pWHITE)
						);
						walls.add(new Wall(
								CENTER_X - 25, HOLE2_MY + 50, 50, 50, pWHITE)
						);
						goal_num = 1;
						break;
					case 9:
						walls.add(new Wall(
								HOLE2_MX, HOLE2_MY + 40, CENTER_X - HOLE2_MX, 50, pWHITE)
						);
						goal_num = 0;
						break;
					case 10:
						wall_cnt = 0;
						wall_hk1 = 0;
						// Phase 2 starts the lower wall moving right while the upper one (phase 0)
						// moves left, so they circle the same rectangle on opposite sides.
						wall_hk2 = 2;
						wall_x1 = CENTER_X - 25;
						wall_x2 = CENTER_X - 25;
						// Only stage 10 moves its walls vertically, so only it seeds wall_y1 and
						// wall_y2.
						wall_y1 = (int) (HOLE2_OY + 50);
						wall_y2 = (int) (HOLE2_MY + 50);
						walls.add(new Wall(
								wall_x1, HOLE2_OY + 50 , 50, 50, pWHITE)
						);
						walls.add(new Wall(
								wall_x2, HOLE2_MY + 50, 50, 50, pWHITE)
						);
						goal_num = 1;
						break;
					}

					// Announces the target for the stage about to be played.
					showToastMessage("目標額："+ MOKUHYO_MONEY[stageNo] + "円 " );

					gameCnt++;
					// commit() writes synchronously, so the game count and the chosen stage are
					// saved before play begins.
					editor.putInt("gameCnt", gameCnt);
					editor.putInt("stageNo", stageNo);
					editor.commit();

					scrn = SCRN_GAME_002;

				} else if (touchBtnRect(event, btnUp, MotionEvent.ACTION_DOWN)) {

					// Up stops at the highest unlocked stage and down stops at 0.
					if(stageMax > stageNo){
						stageNo++;
					}
				}


				else if (touchBtnRect(event, btnDown, MotionEvent.ACTION_DOWN)) {
					if(stageNo > 0){
						stageNo--;
					}
				}

			}
		}
	}

	private void scrnGame002(Canvas canvas, MotionEvent event) {
		if (canvas != null) {
			// White background; the black field inset by 20 px leaves the white border that frames
			// the field.
			canvas.drawRect(0, 0, SCREEN_WIDTH, SCREEN_HEIGHT, pWHITE);

			canvas.drawRect((float) kabe_l, (float) kabe_u, (float) kabe_r + 20f,
					(float) kabe_d + 20f, pBLACK);

			// Launch zone under the field, separated from it by a 5 px white band (field ends at
			// SCREEN_HEIGHT-320, zone starts at -315).
			canvas.drawRect((float) kabe_l, (float) SCREEN_HEIGHT - 315f,
					(float) kabe_r + 20f, (float) SCREEN_HEIGHT - 20f, pBLACK);

			for (int i = 0; i < walls.size(); i++) {
				walls.get(i).dsp(canvas);
			}

			String coin_msg = "枚数：" + coin + "枚";
			canvas.drawText(coin_msg, 30,
					(float) kabe_d + 50, pWHITE3);

			// Only the active goal strip is drawn.
			switch (goal_num) {
			case 0:
				canvas.drawRect(HOLE2_OX, HOLE2_OY, HOLE2_MX, HOLE2_MY, pYELLOW);
				break;
			case 1:
				canvas.drawRect(HOLE1_OX, HOLE1_OY, HOLE1_MX, HOLE1_MY, pYELLOW);
				break;
			case 2:
				canvas.drawRect(HOLE3_OX, HOLE3_OY, HOLE3_MX, HOLE3_MY, pYELLOW);
				break;
			}

			for (int i = 0; i < balls.size(); i++) {
				if (balls.get(i).getUse()) {
					balls.get(i).dspImage(canvas);
				}
			}

			if (fakeball_x >= 0 && fakeball_y >= 0) {
				canvas.drawBitmap(img_ball10, fakeball_x, fakeball_y, null);
			}

		} else if (event != null) {
			// A press counts only inside the launch zone and at least one coin height below its
			// top.
			if (event.getX() > kabe_l && event.getX() < kabe_r + 20
					&& event.getY() >= SCREEN_HEIGHT - 315
					+ img_ball10.getHeight() && event.getY() < SCREEN_HEIGHT - 20) {

				if (event.getAction() == MotionEvent.ACTION_DOWN && coin >0) {

					fakeball_x = event.getX() - img_ball10.getWidth() / 2;
					fakeball_y = event.getY() - img_ball10.getHeight() / 2;
					fakeball_x_bk = fakeball_x;
					fakeball_y_bk = fakeball_y;
					touchflg = true;
				}

			}

			// Lifting the finger anywhere cancels the drag without spending a coin.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				fakeball_x = -100;
				fakeball_y = -100;
				touchflg = false;
			} else if (event.getAction() == MotionEvent.ACTION_MOVE
					&& touchflg) {
				// While the finger stays below the field border plus a coin height, the preview
				// only follows it.
				if (event.getY() > kabe_d + img_ball10.getHeight() - 1) {
					fakeball_x_bk = fakeball_x;
					fakeball_y_bk = fakeball_y;
					fakeball_x = event.getX() - img_ball10.getWidth() / 2;
					fakeball_y = event.getY() - img_ball10.getHeight() / 2;
				} else if (!((fakeball_x - fakeball_x_bk)
						* (fakeball_x - fakeball_x_bk) > 1200 || ((fakeball_y
								- fakeball_y_bk) * (fakeball_y - fakeball_y_bk) > 1200))) {

					fakeball_x_bk = fakeball_x;
					fakeball_y_bk = fakeball_y;
					fakeball_x = event.getX() - img_ball10.getWidth() / 2;
					fakeball_y = event.getY() - img_ball10.getHeight() / 2;
					ball_num = balls.size();
					balls.add(new Ball(ball_max++, img_ball10,
							-100, -100, 0, 0, 10));
					balls.get(ball_num).setUse(true);
					balls.get(ball_num).setX(fakeball_x);
					balls.get(ball_num).setY(fakeball_y);
					balls.get(ball_num)
							.setSX(fakeball_x - fakeball_x_bk);

					// Both branches give -|dy|, so the ball always goes up or straight across
					// whatever the drag direction; dy of +12 or -12 both give -12.
					if (fakeball_y > fakeball_y_bk) {
						balls.get(ball_num)
								.setSY(-1 * (fakeball_y - fakeball_y_bk));
					} else {
						balls.get(ball_num)
								.setSY(-1 * (fakeball_y_bk - fakeball_y));
					}

					// A launch hides the preview, ends the drag and spends one coin.
					fakeball_x = -100;
					fakeball_y = -100;
					touchflg = false;

					coin--;

				} else if (touchflg) {
					showToastMessage("速すぎます！");
					fakeball_x = -100;
					fakeball_y = -100;
					touchflg = false;
				}
			}

		} else {
			for (int i = 0; i < balls.size(); i++) {
				if (balls.get(i).getUse()) {
					// A ball scores when it meets the active goal's bounds (shifted by half a
					// 500-ball width). It is flagged unused, so it stops colliding, moving and
					// drawing.
					if (goal_num == 1
							&& balls.get(i).getX() >= HOLE1_OX - img_ball500.getWidth()/2
							&& balls.get(i).getX() <= HOLE1_MX - img_ball500.getWidth()/2
							&& balls.get(i).getY() <= HOLE1_MY) {
						addMoney(balls.get(i));
						balls.get(i).setUse(false);

					} else if (goal_num == 0
							&& balls.get(i).getX() <= HOLE2_MX
							&& balls.get(i).getY() >= HOLE2_OY - img_ball500.getWidth()/2
							&& balls.get(i).getY() <= HOLE2_MY - img_ball500.getWidth()/2) {
						addMoney(balls.get(i));
						balls.get(i).setUse(false);

					} else if (goal_num == 2
							&& balls.get(i).getX() >= HOLE3_OX - img_ball500.getWidth()/2
							&& balls.get(i).getY() >= HOLE3_OY - img_ball500.getWidth()/2
							&& balls.get(i).getY() <= HOLE3_MY - img_ball500.getWidth()/2
							) {
						addMoney(balls.get(i));
						balls.get(i).setUse(false);
					}
				}
			}

			// Each unordered pair is tested once (j > i), and only when both balls are still in
			// play.
			for (int i = 0, j = 0; i < balls.size() - 1; i++) {
				j = i + 1;
				while (j < balls.size()) {
					if (balls.get(i).getUse() && balls.get(j).getUse())
						collide(balls.get(i), balls.get(j));
					j++;
				}
			}

			for (int i = 0; i < balls.size(); i++) {
				if (balls.get(i).getUse()) {
					// After the outer borders, every wall is applied in turn to the same ball.
					balls.get(i).reflect(kabe_u, kabe_d, kabe_l, kabe_r);

					for( int k = 0; k < walls.size(); k++ ){
						balls.get(i).reflect2(
								walls.get(k).getKabeU()
								, walls.get(k).getKabeD()
								, walls.get(k).getKabeL()
								, walls.get(k).getKabeR());
					}


				}
			}

			// Stays 1 only if no in-play ball's move() returned true this frame.
			int break_flg = 1;
			for (int i = 0; i < balls.size(); i++) {
				if (balls.get(i).getUse()) {
					if (balls.get(i).move(friction)) {
						break_flg = 0;
					}
				}
			}
			// The game ends only when the coins are spent and nothing reported motion.
			if (break_flg != 0 && coin == 0) {


				if( highscore_money < money){
					highscore_money = money;
					editor.putInt("highscore_money", highscore_money);
					editor.commit();
				}

				int gameEnd = 0;
				// Only clearing the highest unlocked stage advances: e.g. stageMax 3, stageNo 3,
				// money 750 ≥ 700 gives stageMax 4 and stageNo 4. Replaying an earlier stage never
				// unlocks. Clearing stage 10 gives the final message.
				if ( money >= MOKUHYO_MONEY[stageNo]
						&& stageNo == stageMax ){
					gameEnd = 1;

					if(stageNo < 10){
						stageMax++;
						stageNo = stageMax;
						editor.putInt("stageNo", stageNo);
						editor.putInt("stageMax", stageMax);
						editor.commit();
					}else{
						gameEnd = 2;
					}
				}

				switch (gameEnd) {
				case 1:
					showToastMessage("貯金額：" + money + "円 目標額クリア！");
					break;
				case 2:
					showToastMessage("貯金額：" + money + "円 目標額クリア！ 全面クリアおめでとー！！");
					break;
				default:
					showToastMessage("貯金額：" + money + "円 ");
					break;
				}
				scrn = SCRN_GAME_001;
				// stageNo may already name the next stage, whose moving walls are not built yet.
				return;
			}

			// Moving walls take one pixel per frame along the stage's path, and the shape is
			// always 50 px square.
			switch( stageNo ){
			case 3:

				// Bounces between CENTER_X-150 and CENTER_X+100; starting at CENTER_X-25 moving
				// left, it takes 125 frames to turn and 250 to cross back.
				if( wall_hk1 == 1 ){
					wall_x1++;
					if( wall_x1 >= CENTER_X + 100  ){
						wall_hk1 = 0;
					}
				}else{
					wall_x1--;
					if( wall_x1 <= CENTER_X - 150  ){
						wall_hk1 = 1;
					}
				}

				walls.get(0).setKabeL(wall_x1);
				walls.get(0).setKabeR(wall_x1 + 50);

				break;

			case 7:
				if( wall_hk1 == 1 ){
					wall_x1++;
					if( wall_x1 >= CENTER_X + 100  ){
						wall_hk1 = 0;
					}
				}else{
					wall_x1--;
					if( wall_x1 <= CENTER_X - 150  ){
						wall_hk1 = 1;
					}
				}

				walls.get(0).setKabeL(wall_x1);
				walls.get(0).setKabeR(wall_x1 + 50);

				// The second wall steps only when wall_cnt wraps from 2 to 0, so once every three
				// frames.
				if( wall_cnt < 2 ){
					wall_cnt++;
				}else{
					wall_cnt = 0;

					if( wall_hk2 == 1 ){
						wall_x2++;
						if( wall_x2 >= CENTER_X + 100  ){
							wall_hk2 = 0;
						}
					}else{
						wall_x2--;
						if( wall_x2 <= CENTER_X - 150  ){
							wall_hk2 = 1;
						}
					}
					walls.get(1).setKabeL(wall_x2);
					walls.get(1).setKabeR(wall_x2 + 50);
				}

				break;
			case 10:

				// Four phases trace a rectangle: left along y HOLE2_OY+50, down to HOLE2_MY+50,
				// right to CENTER_X+100, then back up.
				switch( wall_hk1 ){
				case 0:
					wall_x1--;
					if( wall_x1 <= CENTER_X - 150 ){
						wall_hk1 = 1;
					}
					break;
				case 1:
					wall_y1++;
					if( wall_y1 >= HOLE2_MY + 50  ){
						wall_hk1 = 2;
					}
					break;
				case 2:
					wall_x1++;
					if( wall_x1 >= CENTER_X + 100  ){
						wall_hk1 = 3;
					}
					break;
				case 3:
					wall_y1--;
					if( wall_y1 <=  HOLE2_OY + 50  ){
						wall_hk1 = 0;
					}

					break;
				}
				walls.get(0).setKabeL(wall_x1);
				walls.get(0).setKabeR(wall_x1 + 50);
				walls.get(0).setKabeU(wall_y1);
				walls.get(0).setKabeD(wall_y1 + 50);

				switch( wall_hk2 ){
				case 0:
					wall_x2--;
					if( wall_x2 <= CENTER_X - 150 ){
						wall_hk2 = 1;
					}
					break;
				case 1:
					wall_y2++;
					if( wall_y2 >= HOLE2_MY + 50  ){
						wall_hk2 = 2;
					}
					break;
				case 2:
					wall_x2++;
					if( wall_x2 >= CENTER_X + 100  ){
						wall_hk2 = 3;
					}
					break;
				case 3:
					wall_y2--;
					if( wall_y2 <=  HOLE2_OY + 50  ){
						wall_hk2 = 0;
					}

					break;
				}
				walls.get(1).setKabeL(wall_x2);
				walls.get(1).setKabeR(wall_x2 + 50);
				walls.get(1).setKabeU(wall_y2);
				walls.get(1).setKabeD(wall_y2 + 50);

				break;
			}

			// Stage 0 moves the goal every 100 frames, sweeping 0→1→2→1→0 and repeating.
			if(stageNo == 0){
				if( goal_cnt >= 100 ){
					goal_cnt = 0;

					switch( goal_hk ){
					case 0:
						goal_num++;
						if(goal_num == 2){
							goal_hk = 1;
						}
						break;
					case 1:
						goal_num--;
						if(goal_num == 0){
							goal_hk = 0;
						}
						break;
					}

				}

				goal_cnt++;
			}


		}
	}

	private void showToastMessage(String msg) {
		tstMsg = msg;
		mHandler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, tstMsg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Returns 0..rand-1; the argument must be positive.
	 */
	public int rand(int rand) {
		return rnd.nextInt(rand);
	}

	public void drawBtnRect(Canvas canvas, int rect[], Paint paint) {
		canvas.drawRect(rect[BTN_X], rect[BTN_Y], rect[BTN_X] + rect[BTN_W],
				rect[BTN_Y] + rect[BTN_H], paint);
	}

	public boolean touchBtnRect(MotionEvent event, int rect[],
			int changeFlg) {
		// changeFlg is compared with the raw action. The bounds are strict, so a touch exactly on a
		// button edge misses.
		if (event.getAction() == changeFlg && event.getX() > rect[BTN_X]
				&& event.getX() < rect[BTN_X] + rect[BTN_W]
				&& event.getY() > rect[BTN_Y]
				&& event.getY() < rect[BTN_Y] + rect[BTN_H]) {
			return true;
		}
		return false;
	}

	public void collide(Ball ball1, Ball ball2) {
		// Only ball1 is pushed clear of the overlap, then both velocities are exchanged along the
		// line between the centres.
		if (ball1.isHit(ball2.getX(), ball2.getY(), ball2.getR())) {
			double a[] = outdistance(ball1.getX(), ball1.getY(), ball2.getX(),
					ball2.getY(), ball2.getR(), ball1.getR());
			ball1.setX(a[0]);
			ball1.setY(a[1]);
			double b[] = afterspeed(
					ball1.getSX(),
					ball1.getSY(),
					ball2.getSX(),
					ball2.getSY(),
					Math.atan2(ball2.getY() - ball1.getY(),
							ball2.getX() - ball1.getX()),
					Math.atan2(ball1.getY() - ball2.getY(),
							ball1.getX() - ball2.getX()));
			ball1.setSX(b[0]);
			ball1.setSY(b[1]);
			ball2.setSX(b[2]);
			ball2.setSY(b[3]);
		}
	}

	public double[] outdistance(double fromX, double fromY, double toX,
			double toY, double toR, double fromR) {
		double[] array = new double[2];
		// Angle of the direction from ball2 towards ball1.
		double rad = Math.atan2(fromY - toY, fromX - toX);
		// Puts ball1's centre fromR+toR+1 from ball2's centre on the line from ball2 to ball1, one
		// pixel beyond touching.
		array[0] = toX + (fromR + toR + 1) * Math.cos(rad);
		array[1] = toY + (fromR + toR + 1) * Math.sin(rad);
		return array;
	}

	public double[] afterspeed(double sx1, double sy1, double sx2, double sy2,
			double a, double b) {
		double[] array = new double[4];
		double[] u1;
		double[] u2;

		// each ball keeps its own perpendicular part and takes the other's part along the line of impact
		u1 = resolution(sx1, sy1, a);
		u2 = resolution(sx2, sy2, b);
		array[0] = u1[0] + u2[2];
		array[1] = u1[1] + u2[3];
		array[2] = u1[2] + u2[0];
		array[3] = u1[3] + u2[1];
		return array;
	}

	// Splits (ox, oy) into the part perpendicular to angle a ([0], [1]) and the part along it ([2], [3]).
	public double[] resolution(double ox, double oy, double a) {
		// Example: ox=3, oy=4, a=0 gives r=5; the along part is (3,0) and the perpendicular part
		// (0,4), so the result is [0,4,3,0].
		double[] array = new double[4];
		double r;
		double s;
		double fx;
		double fy;
		double tx;
		double ty;
		r = Math.sqrt(ox * ox + oy * oy);
		s = Math.atan2(oy, ox);
		s -= a;
		// The abs makes the along part always point in direction a, whatever side the velocity was
		// on.
		fx = Math.abs(r * Math.cos(s));
		tx = fx * Math.cos(a);
		fy = Math.abs(r * Math.sin(s));
		ty = fx * Math.sin(a);
		// The sign of sin(s) picks which of a±π/2 the perpendicular magnitude points along.
		if (Math.sin(s) < 0) {
			fx = fy * Math.cos(a - Math.PI / 2);
			fy *= Math.sin(a - Math.PI / 2);
		} else {
			fx = fy * Math.cos(a + Math.PI / 2);
			fy *= Math.sin(a + Math.PI / 2);
		}
		array[0] = fx;
		array[1] = fy;
		array[2] = tx;
		array[3] = ty;
		return array;
	}

	public void addMoney(Ball ball) {
		// A ball's kind is its face value, so a pocketed 500 ball adds 500.
		money += ball.getKind();
	}

     public boolean onCreateOptionsMenu(Menu menu) {
         // Item ids 1 and 2 are the cases handled in onOptionsItemSelected.
         menu.add(Menu.NONE, 1, Menu.NONE, "プライバシーポリシー");
         menu.add(Menu.NONE, 2, Menu.NONE, "Sample Studio Home Page");

    	 return true;
     }

     public boolean onPrepareOptionsMenu(Menu menu) {
     return true;
     }

     public boolean onOptionsItemSelected(MenuItem item) {
    	 WebView wv;

    	 switch (item.getItemId()) {
         case 1:
        	 // Replaces the activity's whole content view with R.layout.main and loads a page into
        	 // its WebView; only item 2 enables JavaScript first.
        	 this.context.setContentView(R.layout.main);
        	 wv = this.context.findViewById(R.id.webview);
             wv.loadUrl("https://apps.sample-studio.example/android_appli/ex/privacy_policy.html");
             break;
         case 2:

        	 this.context.setContentView(R.layout.main);
        	 wv = this.context.findViewById(R.id.webview);
        	 wv.getSettings().setJavaScriptEnabled(true);
             wv.loadUrl("https://apps.sample-studio.example/home/");
             break;
         }

    	 return true;
     }

	public void exit() {

	}
}
