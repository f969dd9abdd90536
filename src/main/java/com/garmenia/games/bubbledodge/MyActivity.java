package com.garmenia.games.bubbledodge;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.garmenia.sprite.BitmapLoader;
import com.garmenia.sprite.Game;
import com.garmenia.sprite.GameView;
import com.garmenia.sprite.SoundPlayer;
import com.garmenia.sprite.Widget;

import java.util.Map;

/**
 * Hosts the game view with the ad banner beneath it and drives the game loop thread from the
 * activity lifecycle.
 */
public class MyActivity extends com.google.b.a.a.a {
	
	/**
	 * Static and set anew in every onCreate; the lifecycle methods and screens expect it to be set
	 * before they run.
	 */
	static Game game;
	
	AdView adView;
	
	RelativeLayout layout;
	
	boolean paused = false;
	
	int topScore = 0;
    
    com.google.b.a.a.b gamesHelper;
	
	/**
	 * Does nothing when offline or when d() is false; achievementId is a string resource whose
	 * text is passed on.
	 */
	public void unlockAchievement(int achievementId){
		if(!isOnline()) return;
		if(!d()) return;

	
		com.google.android.gms.games.c.g.a( c(),getResources().getString(achievementId));       	
 	
	}

	/** set visibility of the admob banner on the bottom of the screen
	 * 
	 * @param show whether the banner should be visible
	 */
	public void setAdVisible(boolean show){
		// Views may only be changed on the UI thread, and callers such as ShowMenuAction may be on
		// another thread.
		this.runOnUiThread(new AdVisibilityRunnable(this, show));
	}
	
	/** shows the message as a toast on the UI thread
	 * 
	 * @param msg The text to be displayed
	 */
	public void showToast(String msg){
		this.runOnUiThread(new ToastRunnable(this, msg));
	}
	
	
	 @Override
	public void e() {
		 paused = false;
		 
	}

	 @Override
	public void f() {
		 paused = true;
	}
	
	/**
	 * True only if wifi or mobile reports connected; any other network type counts as offline.
	 */
	final boolean isOnline() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    NetworkInfo mobileNetInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
	    // devices without wifi or mobile data report no info for that type
	    if ((netInfo != null && netInfo.isConnected()) || (mobileNetInfo != null && mobileNetInfo.isConnected())) {
	        return true;
	    }
	    return false;
	}
	
	@Override protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		
	    super.onActivityResult(requestCode, resultCode, data);
	    // Only the request and result codes are passed on; data is not.
	    gamesHelper.a(requestCode, resultCode);
	    
	}
	
	 @Override
     public void onBackPressed() {
             // Screen 1 is the menu, so back leaves the activity only there; any other screen is
             // reset instead.
             if(game.currentScreen == 1)
                     super.onBackPressed(); 

             else{
                     Widget w = game.widgets.get(game.currentScreen);
                     w.onReset();
             }
	 }
	
	/** our entry point into this application.
	 * 
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		final String PREF_NAME = "bubble_storage";
		final String PREF_KEY = "first_time_start";
		
		SharedPreferences settings = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	    // The default of false makes a missing key count as the first start.
	    boolean first_time = settings.getBoolean(PREF_KEY, false);
	    
	    a();
	    gamesHelper = b();
	    // On the first launch w is set to 1 and the flag is stored; on every later launch w is 0.
	    if(!first_time) {
	    	gamesHelper.w = 1;
	        SharedPreferences.Editor editor = settings.edit();
	        editor.putBoolean(PREF_KEY, true);
	        // commit writes synchronously, so the flag is stored before setup goes on.
	        editor.commit(); //remember that the game has been started before
	    }else
	    	gamesHelper.w = 0;
	    
		// keep the screen on and run in fullscreen
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		

	    
		final DisplayMetrics dm;
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// initialize our game
		game = new Game(this);
		
		game.fps = 60;
		// Screens lay out in design units, 1080 wide and 1920 tall.
		game.designHeight = 1920;
		game.designWidth = 1080;
		game.screenWidth = dm.widthPixels;
		game.screenHeight = dm.heightPixels;
		
		// compute the sample size and ratios
		int sampleX = (int)(game.designWidth/game.screenWidth);
		int sampleY = (int)(game.designHeight/game.screenHeight);
		
		// The sample size is the smaller whole ratio, and never below 1.
		if(sampleX > 1 || sampleY > 1){
			//pick the best scale for the image
			game.sampleSize = (sampleX<sampleY)?sampleX:sampleY;
		}else{
            game.sampleSize = 1;
		}
		
		// compute the ratios for scaling purposes
		game.ratioX = game.screenWidth/game.designWidth;
		game.ratioY = game.screenHeight/game.designHeight;
		game.maxRatio = (game.ratioX>game.ratioY)?game.ratioX:game.ratioY;
		game.minRatio = (game.ratioX<game.ratioY)?game.ratioX:game.ratioY;
		game.loader = new BitmapLoader(game.activity, game.sampleSize, game.ratioX, game.ratioY, game.minRatio, game.maxRatio);
		game.sounds = new SoundPlayer(game.activity);
		
		// Every image is loaded up front and keyed by file name, and the screens fetch them from
		// game.images by that name.
		for(int i=0; i<GameConstants.imageFiles.length; i++){
			String fileName = GameConstants.imageFiles[i];
			Bitmap b = game.loader.loadScaledBitmap("drawable/", fileName);
			game.images.put(fileName, b);
		}
		
		// Maps each sound index to a SoundPool sample id, loaded at priority 1.
		for(int i=0; i<GameConstants.soundResources.length; i++){
			int index = GameConstants.soundResources[i][0];
			int value = GameConstants.soundResources[i][1];
	        game.sounds.soundIds.put(index, game.sounds.soundPool.load(game.sounds.context, value, 1));
		}
		
		MenuScreen ms = new MenuScreen(game, this);
		ms.touchable = true;
		// Key 1 must be the menu and key 2 the game screen; onBackPressed, OpenScreenAction and
		// ShowMenuAction use these numbers.
		game.addWidget(1, ms);
		
		GameScreen gs = new GameScreen(game, this);
		// The game screen starts one design width to the right, off-screen.
		gs.localX = (int)(game.designWidth*game.ratioX);
		gs.visible = false;
		game.addWidget(2, gs);
		
		game.view = new GameView(game);
		game.view.fps = game.fps;
		
		int color = Color.argb(255, 150, 200, 255);
		game.view.paint.setColor(color);
		
		//Start AdMob
	
		//create the adView
       adView = new AdView(this);
       adView.setAdSize(AdSize.a);
       adView.setAdUnitId(getResources().getString(R.string.ad_unit_id));

       AdRequest ad = new AdRequest.Builder().build();

        // Start loading the ad in the background.
       adView.loadAd(ad);

       layout = new RelativeLayout(this);
       RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
               RelativeLayout.LayoutParams.WRAP_CONTENT,
               RelativeLayout.LayoutParams.WRAP_CONTENT);
       params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
       
       params.addRule(RelativeLayout.CENTER_HORIZONTAL);
       // The game view is added first so the banner is drawn over it, bottom-centred.
       layout.addView(game.view);
       layout.addView(adView, params);
       setContentView(layout);
		
	}
	
	@Override protected void onDestroy() {
		
		super.onDestroy();

		// The pool is released here and cannot play sounds afterwards.
		game.sounds.soundPool.release();
		if(adView != null)
       //destroy the AdMob view
       adView.destroy();
		
		
	}
	
	@Override protected void onPause() {
		
		for(Map.Entry<Integer, Widget> entry : game.widgets.entrySet()){
			
			Widget w = entry.getValue();
			w.onPause();
		}
		// stop the game loop and wait for its thread to end
		GameView view = game.view;
		// The loop is told to stop, and join is retried after each interrupt, so onPause returns
		// only once the loop thread has ended.
		view.running = false;
		boolean retry = true;
		while(retry){
			try{
				view.thread.join();
				retry = false;
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
		game.sounds.soundPool.autoPause();
		if(adView != null)
		//pause the AdMob view
        adView.pause();
		
		// super.onPause runs last, after the loop, sounds and banner have stopped.
		super.onPause();
		
	}
	
	@Override protected void onResume() {
		super.onResume();

		for(Map.Entry<Integer, Widget> entry : game.widgets.entrySet()){
			Widget w = entry.getValue();
			w.onResume();
		}

		// restart the game loop on a new thread
		GameView view = game.view;
		view.running = true;
		// A new Thread is needed each time, because a Java thread that has ended cannot be started
		// again.
		view.thread = new Thread(view);
		view.thread.start();
		game.sounds.soundPool.autoResume();
		if(adView != null)
		//resume the AdMob view
        adView.resume();	
		
	}
	
	 @Override protected void onStart() {
	    super.onStart();
	    gamesHelper.a(this);
	  }

	 @Override
     protected void onStop() {
        super.onStop();
        gamesHelper.a();

		// stop the game loop and wait for its thread to end
		GameView view = game.view;
		// After onPause the thread has already ended, so this join returns at once.
		view.running = false;
		boolean retry = true;
		while(retry){
			try{
				view.thread.join();
				retry = false;
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
     }
	
}
