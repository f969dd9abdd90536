/*
 * Runs one screen of a dodging game: the player's bubble moves sideways, by tilting or by holding
 * a side touch zone, while three rows of six spike cells fall, and passing through a row's open
 * cell scores a point. refresh is the per-frame step that moves the player, pickups, spike rows
 * and background bubbles, detects hits and, on a spike hit, switches into the game-over panel.
 * onTouch and onSensorChanged only set input state (touching, touchLeft, playerX), which refresh
 * then reads. The flags paused, started, showingControls and gameOver are set by pauseGame,
 * resumeGame and resetGame, and they decide what refresh updates, what render draws and which taps
 * onTouch acts on.
 */
package com.garmenia.games.bubbledodge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;

import com.garmenia.sprite.Actor;
import com.garmenia.sprite.Game;
import com.garmenia.sprite.Widget;
import com.garmenia.sprite.action.FadeEffect;
import com.garmenia.sprite.action.MoveEffect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public final class GameScreen extends Widget implements SensorEventListener
{
	/**
	 * Width of each side touch zone in design units. Across the 1080-wide design, the left zone
	 * covers 0 to 440 and the right zone 640 to 1080, so a press in the middle 200 units starts no
	 * movement.
	 */
	int touchZoneWidth = 440;
	/**
	 * Design-unit screen height. Spike rows wrap past it, pickups wait just below it, and
	 * background bubbles respawn under it.
	 */
	int designHeight = 1920;
	boolean touchLeft = false;
	boolean touching = false;

	Actor player;
	Actor scoreText;
	Actor speedUpBubble;
	Actor speedDownBubble;
	Actor collectText;
	Actor pauseButton;
	Actor soundButton;
	
	Actor tiltPage;
	Actor touchPage;
	
	Actor controlSwitcher;
	Actor leftTouchZone;
	Actor rightTouchZone;
	
	GameOverPanel scoreView;
	HashMap menuButtons = new HashMap();
	Paint dimPaint = new Paint();
	
	final String pauseLabel = "Pause";
	final String resumeLabel = "Resume";
	final String restartLabel = "Restart";
	final String changeControlLabel = "Change Control";
	final String exitLabel = "Exit Game";
	String[] menuLabels = new String[] { resumeLabel, restartLabel, changeControlLabel, exitLabel };
	int menuTextSize = scaleToPixels(100);
	int textColor = Color.BLACK;
	
	int highScore = 0;
	int score = 0;
	int highSpeed;

	int gapSize = 1;
	int fallStep = scaleToPixels(4);
	/**
	 * The gap layout of the most recently generated row. generateGapPattern reads it to avoid
	 * repeating the last gap position, then overwrites it.
	 */
	boolean[] gapPattern;
	/**
	 * Row and cell index of the open cell the player last overlapped. The value -1, -1 means none,
	 * and it is reset whenever a frame passes with no open-cell overlap.
	 */
	int[] collidedCell = new int[] { -1, -1 };
	boolean collided = false;

	int speed = 1;
	int speedStep = 2;

	ArrayList<Actor[]> spikeRows = new ArrayList<Actor[]>();
	ArrayList<Actor> bubbles = new ArrayList<Actor>();

	boolean touchControl = false;
	boolean tiltControl = false;
	
	SensorManager sensorManager;
	Sensor accelerometer;
	
	int playerX = 0;
	
	/**
	 * Starts true, so nothing moves until resumeGame is first called from the control page.
	 */
	volatile boolean paused = true;
	boolean menuShown = false;
	boolean started = false;
	boolean gameOver = false;
	/**
	 * True until the first resume, so the control instructions show instead of the game on first
	 * entry.
	 */
	boolean showingControls = true;

	Game game;
	MyActivity activity;
	
	public GameScreen(Game game, MyActivity activity)
	{
		super("GameScreen", game.screenWidth, game.screenHeight, game.ratioX);
		
		this.game = game;
		this.activity = activity;
		
		// initViews must run before anything reads the actors. The sensor is only looked up here;
		// it is registered in resumeGame and unregistered in pauseGame.
		initViews();
		
		sensorManager = (SensorManager)game.activity.getSystemService(Context.SENSOR_SERVICE);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/**
	 * Slides the control switcher, with its two instruction pages as children, to the destination
	 * over 0.2 s. The guard on pending actions stops repeated taps from stacking moves, and the
	 * position held before the slide is handed to PositionAction.
	 */
	private void slideControlSwitcher(int currentX, int currentY, int destinationX, int destinationY)
	{
		if (!controlSwitcher.hasPendingActions())
		{
			int oldX = controlSwitcher.localX;
			int oldY = controlSwitcher.localY;

			MoveEffect moveEffect = new MoveEffect(currentX, currentY, destinationX, destinationY, 0.2);
			controlSwitcher.actions = new PositionAction(this, oldX, oldY);
			controlSwitcher.addAction(moveEffect);
		}
	}
    
    /**
     * Retiles a row one cell at a time, left to right, from the neighbour already processed. A
     * shown cell extends the run to its left, and a hidden cell closes that run. For the pattern
     * [show, show, hide, show]: cell 0 gets solo; cell 1 turns the solo into a left end and
     * becomes a middle; cell 2 turns that middle into a right end and goes blank; cell 3 sees a
     * blank neighbour and becomes solo. A blank image key marks the gap that refresh treats as
     * passable.
     */
    private static void updateSpikeSprites(Actor left, Actor current, boolean shouldShow, boolean isRightmost)
    {
    	if (left != null)
    	{
    		final String leftImage = left.imageKey;
    		if (leftImage == "spk_solo.png")
    		{
    			if (shouldShow)
    			{
    				left.setImage("spk_l.png");
    				if (isRightmost)
    					current.setImage("spk_r.png");
    				else
    					current.setImage("spk_m.png");
    			}
    			else
    				current.setImage("");
    		}
    		else if (leftImage == "spk_l.png")
    		{
    			if (shouldShow)
    			{
    				if (isRightmost)
    					current.setImage("spk_r.png");
    				else
    					current.setImage("spk_m.png");
    			}
    			else
    			{
    				left.setImage("spk_solo.png");
    				current.setImage("");
    			}
    		}
    		else if (leftImage == "spk_m.png")
    		{
    			if (shouldShow)
    			{
    				if (isRightmost)
    					current.setImage("spk_r.png");
    				else
    					current.setImage("spk_m.png");
    			}
    			else
    			{
    				left.setImage("spk_r.png");
    				current.setImage("");
    			}
    		}
    		else if (leftImage == "spk_r.png")
    		{
    			// A right end already closes the run, nothing to change
    		}
    		else
    		{
    			if (shouldShow)
    				current.setImage("spk_solo.png");
    			else
    				current.setImage("");
    		}
    	}
    	else
    		current.setImage(shouldShow ? "spk_solo.png" : "");
    }
    
	/**
	 * Restarts the floating label: its action chain is replaced with ClearPauseAction, then a fade
	 * and a 1.5 s move are queued. A second pickup during the animation therefore starts it over
	 * from the new position.
	 */
	private void showFloatingText(String text, int currentX, int currentY, int destinationX, int destinationY)
	{
		FadeEffect fadeEffect = new FadeEffect();
		MoveEffect moveEffect = new MoveEffect(currentX, currentY, destinationX, destinationY, 1.5);
		
		collectText.visible = true;
		collectText.setText(text, scaleToPixels(85), Color.BLACK);
		collectText.actions = new ClearPauseAction(this);
		collectText.addAction(fadeEffect);
		collectText.addAction(moveEffect);
		collectText.update();
	}

	/**
	 * Keeps exactly one of touchControl and tiltControl true and shows the matching instruction
	 * page. The choice is written with commit, which blocks until it is stored, so it survives
	 * restarts.
	 */
	private void setTouchControl(boolean isTouchControl)
	{
		touchControl = isTouchControl;
		tiltControl = !isTouchControl;
		
		touchPage.visible = isTouchControl;
		tiltPage.visible = !isTouchControl;
		
		// Save the preference
		SharedPreferences prefs = game.activity.getSharedPreferences("bubble_storage", Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putBoolean("game_control_pref", isTouchControl);
		edit.commit();
	}

	/**
	 * Builds a six-cell row in which true means spike and false means open, with one run of size
	 * open cells. gapSize starts at 1 and is only ever decremented with a floor of 1, so the draw
	 * is from six start positions. The previous row's first open cell is taken as its start, or 0
	 * when there is no earlier row. The loop redraws until the start differs from it. Example:
	 * previous gap at 2, a draw of 2 is rejected, a draw of 4 gives [T,T,T,T,F,T].
	 */
	private boolean[] generateGapPattern(int size)
	{
		boolean[] pattern = new boolean[6];
		
		int startPos = -1;
		int prevStartPos = 0;
		
		// The previous row's gap starts at its first open cell
		if (gapPattern != null)
		{
			for (int i = 0; i < gapPattern.length; ++i)
			{
				if (!gapPattern[i])
				{
					prevStartPos = i;
					break;
				}
			}
		}

		// Start the new gap somewhere else
		while (startPos == -1 || (startPos == prevStartPos))
			startPos = (int)(Math.random() * (6 - size + 1));

		for (int i = 0; i < 6; ++i)
		{
			if ((i >= startPos) && (i < startPos + size))
				pattern[i] = false;
			else
				pattern[i] = true;
		}

		gapPattern = pattern;
		return pattern;
	}
	
	/**
	 * Reuses a background bubble. It gets a random one of its five images and alpha 50 to 149, a
	 * random x that keeps the image inside the 1080 width, and a y just below the bottom edge, so
	 * it rises into view.
	 */
	private void randomizeBubble(Actor b)
	{
		Set keys = b.bitmaps.keySet();
		Object[] keyArray = keys.toArray();

		String image = (String)keyArray[(int)(Math.random() * keyArray.length)];
		b.setImage(image);
		b.alpha = 50 + (int)(Math.random() * 100);
		b.localX = (int)(Math.random() * (scaleToPixels(1080) - b.image.getWidth()));
		b.localY = scaleToPixels(designHeight) + b.image.getHeight();
		// stepY is the vertical step added to localY each frame. The cast truncates
		// toward zero, so the value is -2 or -3 design units and the bubble rises.
		b.stepY = scaleToPixels((float)(-2 + (int)(Math.random() * -2)));
	}

	/**
	 * Writes the preference only when the stored value differs, then applies the mute to the
	 * shared sound player and swaps the button image. soundButton must already exist, which is why
	 * initViews builds it first.
	 */
	private void setSoundMuted(boolean isMuted)
	{
		SharedPreferences prefs = game.activity.getSharedPreferences("bubble_storage", Context.MODE_PRIVATE);
		boolean current = prefs.getBoolean("game_sound_pref", false);

		if (current != isMuted)
		{
			Editor edit = prefs.edit();
			edit.putBoolean("game_sound_pref", isMuted);
			edit.commit();
		}

		game.sounds.muted = isMuted;
		String image = (isMuted) ? "sound_mute_btn.png" : "sound_btn.png";
		
		soundButton.setImage(image);
	}

	/**
	 * Construction order matters here. setSoundMuted needs soundButton, setTouchControl needs both
	 * instruction pages, and the final resetGame positions every actor created above.
	 */
	private void initViews()
	{
		SharedPreferences prefs = game.activity.getSharedPreferences("bubble_storage", Context.MODE_PRIVATE);
		
		// 1. Add the random bubbles
		for (int i = 0; i < 10; ++i)
		{
			Actor bubble = new Actor(0, 0, "randomBubbles", this, null, 0);
			bubble.putBitmap("bni_1.png", game.images.get("bni_1.png"));
			bubble.putBitmap("bni_2.png", game.images.get("bni_2.png"));
			bubble.putBitmap("bni_3.png", game.images.get("bni_3.png"));
			bubble.putBitmap("bni_4.png", game.images.get("bni_4.png"));
			bubble.putBitmap("bni_5.png", game.images.get("bni_5.png"));
			randomizeBubble(bubble);

			bubbles.add(bubble);
		}

		// 2. Add the score display
		scoreText = new Actor(scaleToPixels(540), scaleToPixels(100), "ScoreTxt", this, null, 0);
		updateScoreText();

		// 3. Add the player's bubble
		Bitmap normalBubble = game.images.get("bub_nor.png");
		Bitmap blastedBubble = game.images.get("bub_b1.png");

		player = new Actor(0, scaleToPixels(1300), "BubblePlayer", this, null, 0);
		player.putBitmap("bub_nor.png", normalBubble);
		player.putBitmap("bub_b1.png", blastedBubble);
		player.radius = normalBubble.getHeight() / 2;

		// 4. Add the power-up bubble
		speedUpBubble = new Actor(0, scaleToPixels(designHeight), "BubbleSpeedUp", this, game.images.get("bub_speed_up.png"), 0);
		speedUpBubble.radius = game.images.get("bub_speed_up.png").getWidth() / 2;

		speedDownBubble = new Actor(0, scaleToPixels(designHeight), "BubbleSpeedDown", this, game.images.get("bub_speed_down.png"), 0);
		speedDownBubble.radius = game.images.get("bub_speed_down.png").getWidth() / 2;

		collectText = new Actor(0, scaleToPixels(1200), "CollectableText", this, null, 0, "", scaleToPixels(40), Color.BLACK, "Helvetica");
		collectText.visible = false;

		// 5. Add the spikes
		for (int i = 0; i < 3; ++i)
		{
			Actor[] row = new Actor[6];

			for (int j = 0; j < 6; ++j)
			{
				// Cells sit 180 design units apart, so six of them span the full 1080 width.
				Actor spk = new Actor(j * scaleToPixels(180), 0, "Spk_" + i + "_" + j, this, null, 0);
				spk.putBitmap("spk_solo.png", game.images.get("spk_solo.png"));
				spk.putBitmap("spk_l.png", game.images.get("spk_l.png"));
				spk.putBitmap("spk_r.png", game.images.get("spk_r.png"));
				spk.putBitmap("spk_m.png", game.images.get("spk_m.png"));
				spk.setInsets(0, 0, game.images.get("spk_solo.png").getWidth(), game.images.get("spk_solo.png").getHeight());

				row[j] = spk;
			}

			spikeRows.add(row);
		}

		pauseButton = new Actor(scaleToPixels(30), scaleToPixels(30), "PauseBtn", this, normalBubble, 0, "||", scaleToPixels(70), textColor, "Helvetica");
		soundButton = new Actor(scaleToPixels(180), scaleToPixels(30), "SoundBtn", this, normalBubble, 0);
		soundButton.putBitmap("sound_btn.png", game.images.get("sound_btn.png"));
		soundButton.putBitmap("sound_mute_btn.png", game.images.get("sound_mute_btn.png"));
		setSoundMuted(prefs.getBoolean("game_sound_pref", false));

		// 6. Add the end-game menu
		dimPaint.setColor(Color.argb(150, 255, 255, 255));
		// Children of scoreView below are placed relative to it, so screen positions are converted
		// by subtracting the panel's own offset.
		scoreView = new GameOverPanel(scaleToPixels(30), scaleToPixels(50), "ScoreEndView", this);
		scoreView.pixelScale = game.ratioX;
		scoreView.image = game.images.get("small_logo.png");
		scoreView.bitmapCache.put("achi_noob.png", game.images.get("achi_noob.png"));
		scoreView.bitmapCache.put("achi_novice.png", game.images.get("achi_novice.png"));
		scoreView.bitmapCache.put("achi_veteran.png", game.images.get("achi_veteran.png"));
		scoreView.bitmapCache.put("achi_professional.png", game.images.get("achi_professional.png"));
		scoreView.bitmapCache.put("achi_master.png", game.images.get("achi_master.png"));
		scoreView.bitmapCache.put("achi_legend.png", game.images.get("achi_legend.png"));

		scoreView.currentRankIcon = new Actor(scoreView.scaled(500), scoreView.scaled(150), "CurrentRankImg", scoreView, null, 0);
		scoreView.nextRankIcon = new Actor(scoreView.scaled(800), scoreView.scaled(700), "NextRankImg", scoreView, null, 0);
		scoreView.nextRankIcon.scale = 0.4f;

		Typeface font = Typeface.create("Helvetica", Typeface.BOLD);

		scoreView.labelPaint.setTypeface(font);
		scoreView.labelPaint.setTextSize(scoreView.scaled(35));
		scoreView.labelPaint.setColor(Color.BLACK);

		scoreView.scorePaint.setTypeface(font);
		scoreView.scorePaint.setTextSize(scoreView.scaled(220));
		scoreView.scorePaint.setColor(Color.BLACK);

		scoreView.gameOverPaint.setTypeface(font);
		scoreView.gameOverPaint.setTextSize(scoreView.scaled(70));
		scoreView.gameOverPaint.setColor(Color.BLACK);

		scoreView.shareButton = new Actor(scoreView.scaled(scoreView.showLine + 200), scoreView.scaled(850), "ShareBtn", scoreView, null, 0, "[SHARE SCORE]", scoreView.scaled(65), Color.BLACK, "Helvetica");
		scoreView.shareButton.setInsets(scoreView.scaled(-300), scoreView.scaled(-75), scoreView.scaled(300), 0);

		final int menuButtonOffsetX = scaleToPixels(300);
		final int menuButtonStepY = scaleToPixels(200);

		// Centres the menu column at design x 540 on screen. Buttons are stacked 200 units apart
		// from y 950, in menuLabels order.
		final int viewMenuX = scaleToPixels(540) - scoreView.localX;
		int viewMenuY = scaleToPixels(950) - scoreView.localY;

		for (int i = 0; i < menuLabels.length; ++i)
		{
			Actor button = new Actor(viewMenuX, viewMenuY + i * menuButtonStepY, menuLabels[i], scoreView, null, 0, menuLabels[i], menuTextSize, textColor, "Helvetica");
			int[] metrics = button.measureText();

			// The hit box reaches 300 design units either side of the label, and vertically by the
			// second value from measureText, so taps near short labels still land.
			button.setInsets(-menuButtonOffsetX, -metrics[1], menuButtonOffsetX, metrics[1]);
			menuButtons.put(menuLabels[i], button);
		}
		
		// 7. Add the control page
		Bitmap btnUp = game.images.get("bub_btn.png");
		int buttonLeft = (scaleToPixels(1080) - btnUp.getWidth()) / 2;
		int buttonTop = scaleToPixels(50);
		
		controlSwitcher = new Actor(buttonLeft, buttonTop, "ControlSwitcher", this, btnUp, 0, changeControlLabel, scaleToPixels(50), textColor, "Helvetica");
		// The pages are children of the switcher, so these negative offsets put their top-left
		// corner at the screen origin.
		int pageLeft = -controlSwitcher.localX;
		int pageTop = -controlSwitcher.localY;
		
		tiltPage = new Actor(pageLeft, pageTop, "TiltIntPage", controlSwitcher, game.images.get("tilt_instruction.png"), 0);
		// The page's hit area starts 250 design units down, below the switcher button at y 50. A
		// tap on the button is then not also read as a tap on the page.
		tiltPage.setInsets(0, scaleToPixels(250), scaleToPixels(1080), scaleToPixels(designHeight));
		
		touchPage = new Actor(pageLeft, pageTop, "TouchIntPage", controlSwitcher, game.images.get("touch_instruction.png"), 0);
		touchPage.setInsets(0, scaleToPixels(250), scaleToPixels(1080), scaleToPixels(designHeight));
		
		leftTouchZone = new Actor(0, 0, "TouchLeftBound", this, null, 0);
		leftTouchZone.setInsets(0, scaleToPixels(250), scaleToPixels(touchZoneWidth), scaleToPixels(designHeight));
		
		rightTouchZone = new Actor(scaleToPixels(1080 - touchZoneWidth), 0, "TouchRightBound", this, null, 0);
		rightTouchZone.setInsets(0, scaleToPixels(250), scaleToPixels(touchZoneWidth), scaleToPixels(designHeight));

		// Read the control preference here
		setTouchControl(prefs.getBoolean("game_control_pref", false));

		resetGame();
	}
	
	/**
	 * Merges the stored bests with the current run: whichever is larger becomes the field, and a
	 * new best is written back. Example: stored score 12, current 15, so 15 is saved and highScore
	 * becomes 15. From resetGame, with score 0 and speed 1, it effectively only reads the stored
	 * values.
	 */
	private void loadHighScore()
	{
		SharedPreferences prefs = game.activity.getSharedPreferences("bubble_storage", Context.MODE_PRIVATE);
		int highScore = prefs.getInt("bubble_highscore", 0);
		int highSpeed = prefs.getInt("bubble_highspeed", 1);
		
		if (highSpeed < speed)
		{
			Editor edit = prefs.edit();
			edit.putInt("bubble_highspeed", speed);
			edit.commit();

			this.highSpeed = speed;
		}
		else
			this.highSpeed = highSpeed;

		if (highScore < score)
		{
			Editor edit = prefs.edit();
			edit.putInt("bubble_highscore", score);
			edit.commit();

			this.highScore = score;
		}
		else
			this.highScore = highScore;
	}

	private void updateScoreText()
	{
		scoreText.setFont("Helvetica");
		scoreText.setText("Score: " + score + ", Speed: " + speed, scaleToPixels(50), Color.BLACK);
		scoreText.layoutText();
	}

	/**
	 * Only refreshes the panel and menu buttons once a game has started. Before that, a pause
	 * shows the control page instead.
	 */
	private void updateMenu()
	{
		if (paused && started)
		{
			scoreView.update();

			Iterator keys = menuButtons.keySet().iterator();
			while (keys.hasNext())
			{
				Actor button = (Actor)menuButtons.get(keys.next());
				button.update();
			}
		}
	}

	/**
	 * Restores the start-of-run state without touching paused or started. Restart therefore
	 * follows it with resumeGame.
	 */
	final void resetGame()
	{
		for (Actor b : bubbles)
			randomizeBubble(b);

		gapSize = 1;
		
		for (int i = 0; i < 3; ++i)
		{
			boolean[] pattern = generateGapPattern(gapSize);
			
			for (int j = 0; j < 6; ++j)
			{
				// Rows start 960 design units apart: at 0, -960 and -1920, above the screen.
				spikeRows.get(i)[j].localY = 0 - scaleToPixels(960) * i;
				boolean isRightmost = j == 5;
				
				if (j > 0)
					updateSpikeSprites(spikeRows.get(i)[j - 1], spikeRows.get(i)[j], pattern[j], isRightmost);
				else
					updateSpikeSprites(null, spikeRows.get(i)[j], pattern[j], isRightmost);
				
				spikeRows.get(i)[j].update();
			}
		}

		collidedCell[0] = -1;
		collidedCell[1] = -1;
		player.setImage("bub_nor.png");
		player.localX = scaleToPixels(500);
		// playerX is the target that the bubble eases toward in refresh. Setting it 40 units right
		// of localX makes the bubble drift in at the start.
		playerX = scaleToPixels(540);

		score = 0;
		speed = 1;

		speedUpBubble.visible = false;
		speedUpBubble.localY = scaleToPixels(designHeight);
		speedUpBubble.update();

		speedDownBubble.visible = false;
		speedDownBubble.localY = scaleToPixels(designHeight);
		speedDownBubble.update();

		collectText.visible = false;

		loadHighScore();
		updateScoreText();

		gameOver = false;
	}

	/**
	 * Hands the current figures to the panel before the menu appears. The resume option shows only
	 * when the run is not over. The sensor is released so tilt has no effect while paused.
	 */
	private void pauseGame()
	{
		paused = true;
		scoreView.setScores(score, highScore, speed, highSpeed);
		scoreView.setGameOver(gameOver);

		if (!gameOver)
			((Actor)menuButtons.get(resumeLabel)).visible = true;
		
		sensorManager.unregisterListener(this);
		activity.setAdVisible(true);
	}
	
	/**
	 * Setting started here means later pauses show the menu rather than the control page. The
	 * accelerometer is registered at game rate only while play runs.
	 */
	private void resumeGame()
	{
		paused = false;
		showingControls = false;
		started = true;
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		activity.setAdVisible(false);
	}

	/**
	 * Slides the whole screen one design width to the right over 0.3 s, chained into
	 * ShowMenuAction, and pauses play.
	 */
	@Override
	public final void deactivate()
	{
		super.deactivate();
		
		MoveEffect me = new MoveEffect(0, 0, scaleToPixels(1080), 0, 0.3);
		actions = new ShowMenuAction(this);
		addAction(me);
		
		pauseGame();
	}

	@Override
	public final void onTouch(double x, double y, int action)
	{
		// ACTION_DOWN only records which zone is held, and the left zone is tested first. Movement
		// itself happens in refresh while touching stays true.
		super.onTouch(x, y, action);
		
		if (action == MotionEvent.ACTION_DOWN)
		{
			if (touchControl)
			{
				if (leftTouchZone.containsPoint((int)x, (int)y))
				{
					touching = true;
					touchLeft = true;
				}
				else if (rightTouchZone.containsPoint((int)x, (int)y))
				{
					touching = true;
					touchLeft = false;
				}
			}
		}

		if (action == MotionEvent.ACTION_UP)
		{
			touching = false;
			
			if (!showingControls)
			{
				// Menu buttons are tested in a fixed order and only the first hit acts. The resume
				// button is hidden after a game over, so only restart, change control, exit or
				// share are left.
				if (paused && started)
				{
					if (((Actor)menuButtons.get(resumeLabel)).visible && ((Actor)menuButtons.get(resumeLabel)).containsPoint((int)x, (int)y))
						resumeGame();
					else if (((Actor)menuButtons.get(restartLabel)).visible && ((Actor)menuButtons.get(restartLabel)).containsPoint((int)x, (int)y))
					{
						resetGame();
						resumeGame();
					}
					else if (((Actor)menuButtons.get(changeControlLabel)).visible && ((Actor)menuButtons.get(changeControlLabel)).containsPoint((int)x, (int)y))
						showingControls = true;
					else if (((Actor)menuButtons.get(exitLabel)).visible && ((Actor)menuButtons.get(exitLabel)).containsPoint((int)x, (int)y))
						deactivate();
					else if (scoreView.shareButton.visible && scoreView.shareButton.containsPoint((int)x, (int)y))
					{
						activity.showToast("Please wait...");
						
						// Renders every widget into an offscreen bitmap over an opaque light-blue
						// fill, so the shared image has no transparent areas.
						Bitmap bitmap = Bitmap.createBitmap(activity.layout.getWidth(), activity.layout.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bitmap);
						canvas.drawColor(0, PorterDuff.Mode.CLEAR);
						canvas.drawColor(Color.argb(255, 150, 200, 255));
						
						MyActivity.game.view.drawWidgets(canvas);
						
						if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
						{
							File path = new File(Environment.getExternalStorageDirectory() + "/bubbleDodge");
							
							if(!path.exists())
								path.mkdir();
							
							// The millisecond timestamp gives each screenshot a distinct name in
							// the same folder.
							final String filename = "screenshot_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
							File file = new File(path + "/" + filename);
							
							try
							{
								file.createNewFile();
								
								FileOutputStream stream = new FileOutputStream(file);
								boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
								
								if (success)
								{
									Intent share = new Intent(Intent.ACTION_SEND);
									share.setType("image/*");
									share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
									activity.startActivity(Intent.createChooser(share, "Share Score"));
								}
								else
									activity.showToast("Unable to save screenshot due to storage issue");
								
								stream.close();
							}
							catch (IOException e)
							{
								e.printStackTrace();
								activity.showToast("Some thing is wrong at creating new file");
							}
						}
						else
							activity.showToast("You don't have an SD card?");
						
						// The bitmap is recycled on every path once the share attempt is done.
						bitmap.recycle();
					}
				}
			}
			else
			{
				if (controlSwitcher.containsPoint((int)x, (int)y))
				{
					// The switcher toggles the control mode on each tap. The page checks below
					// still run, and the visibility flags they test were just flipped by
					// setTouchControl.
					setTouchControl(!touchControl);
					game.sounds.playSound(2);
				}

				if (tiltPage.visible && tiltPage.containsPoint((int)x, (int)y))
				{
					// Before the first start, tapping the page begins play. After that, it slides
					// the page away to x 1780, past the right edge.
					if (started)
						slideControlSwitcher(controlSwitcher.localX, controlSwitcher.localY, scaleToPixels(1780), controlSwitcher.localY);
					else
						resumeGame();
				}
				
				if (touchPage.visible && touchPage.containsPoint((int)x, (int)y))
				{
					if (started)
						slideControlSwitcher(controlSwitcher.localX, controlSwitcher.localY, scaleToPixels(1780), controlSwitcher.localY);
					else
						resumeGame();
				}
			}

			// The pause and sound buttons only respond while play runs. The paused check uses the
			// state after any resume handled earlier in this tap.
			if (!paused)
			{
				if (pauseButton.visible && pauseButton.containsPoint((int)x, (int)y))
					pauseGame();

				if (soundButton.visible && soundButton.containsPoint((int)x, (int)y))
					setSoundMuted(!game.sounds.muted);
			}
		}
	}

	/**
	 * Draw order sets the layers: background bubbles, spikes, player, pickups, text and buttons,
	 * then the dim overlay and menu on top. The control page is drawn last, over everything.
	 */
	@Override
	public final void render(Canvas canvas)
	{
		super.drawSprite(canvas);

		if (started && !showingControls)
		{
			for (Actor b : bubbles)
				b.drawSprite(canvas);

			for (int i = 0; i < spikeRows.size(); ++i)
				for (int j = 0; j < spikeRows.get(i).length; ++j)
					spikeRows.get(i)[j].drawSprite(canvas);

			player.drawSprite(canvas);
			speedUpBubble.drawSprite(canvas);
			speedDownBubble.drawSprite(canvas);
			collectText.drawSprite(canvas);
			scoreText.drawSprite(canvas);
			pauseButton.drawSprite(canvas);
			soundButton.drawSprite(canvas);

			// menuShown only becomes true after a paused refresh has updated the menu, so stale
			// menu positions are never drawn.
			if ((paused) && (started) && (menuShown))
			{
				// During the one-second hold after a spike hit, the panel is hidden and the scene
				// stays undimmed.
				if (!gameOver || (gameOver && scoreView.visible))
					canvas.drawColor(dimPaint.getColor());

				scoreView.drawSprite(canvas);

				Iterator keys = menuButtons.keySet().iterator();
				while (keys.hasNext())
				{
					Actor button = (Actor)menuButtons.get(keys.next());
					button.drawSprite(canvas);
				}
			}
		}
		
		if (showingControls)
		{
			tiltPage.drawSprite(canvas);
			touchPage.drawSprite(canvas);
			controlSwitcher.drawSprite(canvas);
		}
	}

	@Override
	public final void activate()
	{
		super.activate();
		
		// The mirror of deactivate: the screen slides in from one design width to the right and
		// ends on ActivateAction.
		MoveEffect me = new MoveEffect(scaleToPixels(1080), 0, 0, 0, 0.3);
		actions = new ActivateAction(this);
		addAction(me);
	}

	@Override
	public final void refresh()
	{
		super.refresh();

		// While paused, only the menu is refreshed. The input, movement and collision steps below
		// are skipped entirely.
		if (paused)
		{
			updateMenu();
			menuShown = true;
		}
		else
		{
			if (touching)
			{
				int nextX = playerX;
				
				if (touchLeft)
					nextX -= scaleToPixels(15 + speed * 2 * speedStep);
				else
					nextX += scaleToPixels(15 + speed * 2 * speedStep);
				
				if (nextX < 0)
					nextX = 0;
				else if (nextX + player.image.getWidth() > scaleToPixels(1080))
					nextX = scaleToPixels(1080) - player.image.getWidth();
				
				playerX = nextX;
			}
			
			// Now, move the player's bubble!
			int deltaX = (playerX - player.localX) / 10;

			if (Math.abs(deltaX) > scaleToPixels(2))
				player.localX += deltaX;

			player.update();

			// Shift the special bubbles around
			// Special bubble 1 - one step faster
			if (speedUpBubble.visible)
			{
				// Pickups rise 2 design units per frame, independent of speed. One that leaves the
				// top unclaimed is parked below the screen and hidden.
				speedUpBubble.localY -= scaleToPixels(2);

				if (speedUpBubble.localY < 0 - speedUpBubble.image.getHeight())
				{
					speedUpBubble.localY = scaleToPixels(designHeight);
					speedUpBubble.visible = false;
				}

				speedUpBubble.update();

				if (speedUpBubble.collidesWith(player))
				{
					// Speed is capped at 10. The score text is refreshed because it shows the
					// speed.
					speed = (speed < 10) ? speed + 1 : speed;
					updateScoreText();

					showFloatingText("+1x Speedo", speedUpBubble.localX, speedUpBubble.localY, speedUpBubble.localX + scaleToPixels(200), speedUpBubble.localY);
					speedUpBubble.visible = false;
					speedUpBubble.localY = scaleToPixels(designHeight);
					speedUpBubble.update();
					
					game.sounds.playSound(4);
				}
			}

			// Special bubble 2 - one step slower
			if (speedDownBubble.visible)
			{
				speedDownBubble.localY -= scaleToPixels(2);

				if (speedDownBubble.localY < 0 - speedDownBubble.image.getHeight())
				{
					speedDownBubble.localY = scaleToPixels(designHeight);
					speedDownBubble.visible = false;
				}

				speedDownBubble.update();

				if (speedDownBubble.collidesWith(player))
				{
					// Speed never drops below 1.
					speed = (speed > 1) ? speed - 1 : speed;
					updateScoreText();

					showFloatingText("-1x Speedo", speedDownBubble.localX, speedDownBubble.localY, speedDownBubble.localX + scaleToPixels(200), speedDownBubble.localY);
					speedDownBubble.visible = false;
					speedDownBubble.localY = scaleToPixels(designHeight);
					speedDownBubble.update();
					
					game.sounds.playSound(5);
				}
			}

			collectText.update();

			// Move the spike rows and check the player against them
			collided = false;
			boolean cellMoved = false;
			boolean spikeCollided = false;

			for (int row = 0; row < spikeRows.size(); ++row)
			{
				boolean[] pattern = null;

				// Check if a new row is needed
				int posY = spikeRows.get(row)[0].localY + fallStep + scaleToPixels(speed * speedStep);
				
				if (posY > scaleToPixels(designHeight))
					pattern = generateGapPattern(gapSize);

				for (int cell = 0; cell < spikeRows.get(row).length; ++cell)
				{
					spikeRows.get(row)[cell].localY = posY;

					if (spikeRows.get(row)[cell].localY > scaleToPixels(designHeight))
					{
						// Wraps the row back above the screen. Example: posY 1925 becomes 1925 -
						// 1920 - 960 = -955, which keeps the three rows spaced 960 apart over a
						// 2880 cycle.
						spikeRows.get(row)[cell].localY -= scaleToPixels(designHeight);
						spikeRows.get(row)[cell].localY -= scaleToPixels(960);
						
						boolean isRightmost = cell == 5;
						
						// pattern is non-null whenever this branch runs. Every cell in the row
						// shares the posY that triggered generateGapPattern above.
						if (cell > 0)
							updateSpikeSprites(spikeRows.get(row)[cell - 1], spikeRows.get(row)[cell], pattern[cell], isRightmost);
						else
							updateSpikeSprites(null, spikeRows.get(row)[cell], pattern[cell], isRightmost);
					}

					spikeRows.get(row)[cell].update();

					// Circle (player) against the cell's bounds: nearest point of the bounds to the player's centre
					Actor spike = spikeRows.get(row)[cell];
					int centerX = player.x + player.pivotX;
					int centerY = player.y + player.pivotY;
					int nearestX = centerX < spike.hitLeft ? spike.hitLeft : centerX > spike.hitRight ? spike.hitRight : centerX;
					int nearestY = centerY < spike.hitTop ? spike.hitTop : centerY > spike.hitBottom ? spike.hitBottom : centerY;
					boolean hit = Actor.distance(centerX, centerY, nearestX, nearestY) <= player.radius;
					
					if (hit)
					{
						// An empty image key marks an open cell. Overlapping it counts as passing
						// through, and overlapping any other cell is a spike hit.
						String cellImage = spikeRows.get(row)[cell].imageKey;
						
						if (cellImage == "")
						{
							collided = true;
							
							if ((collidedCell[0] != row) && (collidedCell[1] != cell))
							{
								cellMoved = true;
								collidedCell[0] = row;
								collidedCell[1] = cell;
							}
						}
						else
							spikeCollided = true;
					}
				}
			}

			// A point is scored only when the player touched an open cell, hit no spike this
			// frame, and the recorded cell changed.
			if (collided)
			{
				if ((!spikeCollided) && (cellMoved))
				{
					score++;

					if (score % 2 == 0)
					{
						gapSize = (gapSize > 1) ? gapSize - 1 : gapSize;

						// On every second point there is a five-in-six chance of offering a
						// pickup. bubbleProb ranges over 0 to 20/speed - 1 with integer division:
						// at speed 1 it is 0 to 19, so only speed-up is possible, because
						// speed-down needs speed above 1. At speed 5 it is 0 to 3, an even split.
						// At speed 10 it is 0 to 1, so only speed-down.
						if ((int)(Math.random() * 6) != 0)
						{
							int bubbleProb = (int)(Math.random() * (20 / speed));
							boolean speedDownClear = (bubbleProb <= 1) && (speed > 1) && (!speedDownBubble.visible);
							boolean speedUpClear = (bubbleProb > 1) && (speed < 10) && (!speedUpBubble.visible);

							if (speedDownClear)
							{
								speedDownBubble.visible = true;
								speedDownBubble.localX = (int)(Math.random() * (scaleToPixels(1080) - speedDownBubble.image.getWidth()));
							}
							else if (speedUpClear)
							{
								speedUpBubble.visible = true;
								speedUpBubble.localX = (int)(Math.random() * (scaleToPixels(1080) - speedUpBubble.image.getWidth()));
							}
						}
					}

					updateScoreText();
					
					game.sounds.playSound(2);
				}
			}
			else
			{
				collidedCell[0] = -1;
				collidedCell[1] = -1;
			}

			// A spike hit ends the run. Play is frozen, bests are merged and stored, and the panel
			// is prepared while hidden before StartGameAction brings it in.
			if (spikeCollided)
			{
				player.setImage("bub_b1.png");
				game.sounds.playSound(1);
				
				// Both ends of holdEffect are the same point one screen width to the left, so it
				// holds the panel off-screen for 1.0 s. slideInEffect is handed to StartGameAction
				// rather than queued here.
				MoveEffect holdEffect = new MoveEffect(-scaleToPixels(1080) + scoreView.localX, scoreView.localY, -scaleToPixels(1080) + scoreView.localX, scoreView.localY, 1.0);
				MoveEffect slideInEffect = new MoveEffect(-scaleToPixels(1080) + scoreView.localX, scoreView.localY, scaleToPixels(30), scoreView.localY, 0.5);

				scoreView.visible = false;
				scoreView.actions = new StartGameAction(this, slideInEffect);
				scoreView.addAction(holdEffect);
				
				paused = true;
				gameOver = true;

				loadHighScore();
				scoreView.setScores(score, highScore, speed, highSpeed);
				scoreView.setGameOver(true);
				updateMenu();
				
				// Submit the score to the leaderboard
				int best = scoreView.bestDodges;
				int bestId = scoreView.bestRankDodges;

				// Leaderboard work happens only while online and signed in. The best value is
				// submitted only when it beats activity.topScore.
				if (activity.isOnline() && activity.isSignedIn())
				{
					com.google.android.gms.games.c.h.b(activity.getApiClient(), activity.getResources().getString(R.string.leaderboard_bubble_dodge_leaderboard)).a(new ScoreLoadCallback(activity));

					if (best > activity.topScore)
					{
						com.google.android.gms.games.c.h.a(activity.getApiClient(), activity.getResources().getString(R.string.leaderboard_bubble_dodge_leaderboard), best);
						activity.unlockAchievement(bestId);
					}
				}
				
				// Unlock the rank achievements
				activity.unlockAchievement(scoreView.currentRankDodges);
				
				// A rank value of -1 means there is no speed rank to unlock.
				if (scoreView.currentRankSpeedo != -1)
					activity.unlockAchievement(scoreView.currentRankSpeedo);
				
				if (scoreView.bestRankSpeedo != -1)
					activity.unlockAchievement(scoreView.bestRankSpeedo);

				((Actor)menuButtons.get(resumeLabel)).visible = false;
				activity.setAdVisible(true);
			}

			// Reposition the buttons
			pauseButton.update();
			soundButton.update();

			// Update the score display
			scoreText.update();

			// Shift the background bubbles around
			for (Actor b : bubbles)
			{
				// stepY is negative, so bubbles rise. Once fully above the top edge, a bubble is
				// reused from the bottom.
				b.localY += b.stepY;
				b.update();

				if (b.localY < 0 - b.image.getHeight())
					randomizeBubble(b);
			}

			// Cleared every running frame, so the next pause must refresh the menu before render
			// shows it.
			menuShown = false;
		}
		
		// Handle the instruction popup
		if (showingControls)
		{
			controlSwitcher.update();
			tiltPage.update();
			touchPage.update();
		}
		
		if (touchControl)
		{
			leftTouchZone.update();
			rightTouchZone.update();
		}
	}

	//onPause - show menu
	@Override
	public final void onPause()
	{
		super.onPause();
		pauseGame();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
	}

	@Override
	public final void onReset()
	{
		super.onReset();

		// Pauses only if play is running, so a reset while already paused does not redo the pause
		// steps.
		if (!paused)
		{
			pauseGame();
		}
	}

    @Override
	public final void onAccuracyChanged(Sensor s, int accuracy){}
	
	@Override
	public final void onSensorChanged(SensorEvent event)
	{
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
		{
			// Only the x-axis reading is used. It is clamped to ±3 and mapped linearly onto a
			// target position, with no smoothing here; refresh supplies the easing.
			float deltaX = event.values[0];
			
			// Now, check if it's within the constraints
			float maxRotation = 3f;
			
			if (tiltControl)
			{
				if (deltaX > maxRotation)
					deltaX = maxRotation;
				else if (deltaX < -maxRotation)
					deltaX = -maxRotation;
				
				final int center = scaleToPixels(540);
				// Maps -3..3 to the right edge through the left edge around the centre. Example:
				// deltaX 1.5 gives -0.5 × 540 = -270 design units, so the bubble aims 270 units
				// left of centre, minus half its width. deltaX 0 centres it.
				int newPosX = (int)((deltaX / -maxRotation) * scaleToPixels(540)) + center - player.image.getWidth() / 2;
				
				if (newPosX < 0)
					newPosX = 0;
				else if (newPosX + player.image.getWidth() > scaleToPixels(1080))
					newPosX = scaleToPixels(1080) - player.image.getWidth();
				
				playerX = newPosX;
			}
		}
	}
}
