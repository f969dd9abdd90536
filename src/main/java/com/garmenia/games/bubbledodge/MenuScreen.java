/*
 * Main menu widget. It builds a title image, ten rising bubble actors and five labeled buttons,
 * then slides itself in on activate. activate attaches a ReturnToMenuAction, which makes the menu
 * touchable once the slide-in ends. The Play button deactivates the menu, slides it out and relies
 * on OpenScreenAction to show widget 2. refresh moves the bubbles each tick, and render draws the
 * title, bubbles and buttons over the widget's own sprite.
 */
package com.garmenia.games.bubbledodge;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;

import com.garmenia.sprite.Actor;
import com.garmenia.sprite.Game;
import com.garmenia.sprite.Widget;
import com.garmenia.sprite.action.MoveEffect;

import java.util.ArrayList;
import java.util.HashMap;

public final class MenuScreen extends Widget {
	
	Game game;
	
	MyActivity activity;
	
	Actor titleImage;
	String playLabel = "Play";
	String leaderboardLabel = "Leaderboard";
	String achievementsLabel = "Achievements";
	String moreAppsLabel = "More Apps";
	String rateLabel = "Rate Me";
	/**
	 * Built from the five label fields when the object is initialised. The array order sets the
	 * button rows from top to bottom, and each string becomes that button's key in buttons.
	 */
	String[] labels = {playLabel, leaderboardLabel, achievementsLabel, moreAppsLabel, rateLabel};
	
	/**
	 * Maps label string to button Actor. onTouch looks buttons up by the same label fields, so
	 * every key must equal its field.
	 */
	HashMap buttons = new HashMap(); 
		
	ArrayList<Actor> bubbles = new ArrayList<Actor>();

	/** constructor for this screen
	 * 
	 * @param game The Game object that is controlling this widget
	 */
	public MenuScreen(Game game, MyActivity activity){
		super("MenuScreen", game.screenWidth, game.screenHeight, game.ratioX);
		
		this.game = game;
		
		this.activity = activity;
		
		//setup the layout
		buildMenu();
		activate();		
		
	}
	
	/**
	 * Picks a random bitmap the actor holds, a random x that keeps it inside the scaled 1080
	 * width, and a y just below the scaled 1920 bottom edge. For stepY, random*-2-2 lies in
	 * (-4,-2] and truncates to -3 or -2. For example, 0.7 gives -3.4, which becomes -3 design
	 * units before scaling.
	 */
	private void placeBubble(Actor bub){
		Object[] keys = bub.bitmaps.keySet().toArray();
		bub.setImage((String)keys[(int)(Math.random()*keys.length)]);
		bub.localX = (int)((Math.random()*
				(scaleToPixels(1080) - (bub.image.getWidth()))));
		bub.localY = (scaleToPixels(1920) + bub.image.getHeight());
		bub.stepY = (scaleToPixels((int)(Math.random()*-2 - 2)));
	}
	
	/** initialize the layout for this menu
	 * 
	 */
	private void buildMenu(){		
		
		// Ten bubbles, each holding all seven bitmaps, so placeBubble can change the image every
		// time a bubble is reused.
		for(int i=0; i<10; i++){
			Actor bub = new Actor(0, 0, "randomBubbles", this, null, 0);
			bub.putBitmap("bni_1.png", game.images.get("bni_1.png"));
			bub.putBitmap("bni_2.png", game.images.get("bni_2.png"));
			bub.putBitmap("bni_3.png", game.images.get("bni_3.png"));
			bub.putBitmap("bni_4.png", game.images.get("bni_4.png"));
			bub.putBitmap("bni_5.png", game.images.get("bni_5.png"));
			bub.putBitmap("bub_speed_down.png", game.images.get("bub_speed_down.png"));
			bub.putBitmap("bub_speed_up.png", game.images.get("bub_speed_up.png"));
			placeBubble(bub);
			bubbles.add(bub);
		}
		
		//initialize the title image
		Bitmap tempImage = game.images.get("game_logo.png");
		// Centered horizontally: half the scaled 1080 width minus half the logo width, placed at
		// scaled y 100.
		titleImage = new Actor(
				(scaleToPixels(1080)/2) - (tempImage.getWidth()/2), 
				scaleToPixels(100), "GameTitleImg", this, tempImage, 0);
		
		//initialize all of the buttons
		int paddingX = scaleToPixels(50);
		int paddingY = scaleToPixels(70);
		int buttonHeight = scaleToPixels(220);
		int startingY = scaleToPixels(550);
        
		tempImage = game.images.get("bub_btn.png");
		int startX = scaleToPixels(290);
		// Row i sits at scaled 550 plus i times scaled 220. For example, Rate Me at i=4 lands near
		// 550 + 880 = 1430 design units.
		for(int i=0; i<labels.length; i++){
			Actor button = new Actor(startX, (startingY + (buttonHeight*i)), 
					labels[i], this, tempImage, paddingX, labels[i],
					paddingY, Color.BLACK, "Helvetica");
			
			buttons.put(labels[i], button);
			
			
		}	
		
	}
	
	/** callback for listening to various buttons on the menu
	 */
	@Override public void onTouch(double x, double y, int eventType) {
		
		super.onTouch(x, y, eventType);
		// Only release events act. Buttons are tested in a fixed order, and the first one
		// containing the point handles the event and returns.
		if(eventType == MotionEvent.ACTION_UP){
			Actor button = (Actor) buttons.get(playLabel);
			if(button.containsPoint((int)x, (int)y)) {
				super.deactivate();
				// Slides from x 0 to scaled -1080 over 0.3. The OpenScreenAction is set on actions
				// before the effect is added, and it shows widget 2 once the slide ends.
				MoveEffect transition = new MoveEffect(0, 0, scaleToPixels(-1080), 0, 0.3);
				actions = new OpenScreenAction(this);
				addAction(transition);
				
				return;
			}
			
			button = (Actor) buttons.get(leaderboardLabel);
			if(button.containsPoint((int)x, (int)y)) {
		  		
		  		// When offline, only a toast is shown. When online, the result of request code
		  		// 12345 comes back through MyActivity.onActivityResult, which passes requestCode
		  		// and resultCode to gamesHelper.a.
		  		if(!activity.isOnline()){
		  			activity.showToast("Please turn on your Internet connection before viewing the Leaderboard on Google Play");
		  		}
		  		else if(activity.d())
		  			activity.startActivityForResult(com.google.android.gms.games.c.h.a(activity.c(),
		  		activity.getResources().getString(R.string.leaderboard_bubble_dodge_leaderboard)), 12345);
		  		else
					activity.gamesHelper.b();
				
				return;
			}
			
			button = (Actor) buttons.get(achievementsLabel);
			// Same flow as the leaderboard button, using request code 12346.
			if(button.containsPoint((int)x, (int)y)) {
				if(!activity.isOnline()){
					activity.showToast("Please turn on your Internet connection before viewing your Achievements on Google Play");
		  		}
				else if(activity.d())
					activity.startActivityForResult(com.google.android.gms.games.c.g.a(activity.c()), 12346);				
				else
					activity.gamesHelper.b();
				return;
			}
			
			button = (Actor) buttons.get(moreAppsLabel);
			if(button.containsPoint((int)x, (int)y)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:SampleStudio"));
				this.game.activity.startActivity(intent);
				return;
			}
			
			button = (Actor) buttons.get(rateLabel);
			if(button.containsPoint((int)x, (int)y)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.garmenia.games.bubbledodge"));
				this.game.activity.startActivity(intent);
				return;
			}
	    	
		}
	}
	
	/**
	 * Draw order sets stacking: the widget sprite is drawn first, then the title, bubbles and
	 * buttons on top.
	 */
	@Override public void render(Canvas canvas) {
		
				super.drawSprite(canvas);

				titleImage.drawSprite(canvas);
				for(Actor b: bubbles){
					b.drawSprite(canvas);
				}
				// HashMap iteration order is not fixed, so the buttons are drawn in no defined
				// order.
				for(Object o : buttons.keySet()){
				    Actor button = (Actor)buttons.get(o);
				    button.drawSprite(canvas);
				}
	}
	
	@Override public void activate(){
		super.activate();
		// Enters from scaled x -1080 to 0 over 0.3. On completion, ReturnToMenuAction makes the
		// menu touchable and plays sound 3.
		MoveEffect transition = new MoveEffect((scaleToPixels(-1080)), 0, 0, 0, 0.3);
		actions = new ReturnToMenuAction(this);
		addAction(transition);
    }
	
	@Override public void refresh(){
		super.refresh();
		titleImage.update();
		for(Object o : buttons.keySet()){
		    Actor button = (Actor)buttons.get(o);
		    button.update();
		}
		for(Actor b: bubbles){
			// stepY is negative, so bubbles rise; once fully above the top edge, a bubble is
			// placed at the bottom again.
			b.localY += b.stepY;
			if(b.localY < 0 - b.image.getHeight()){
				placeBubble(b);
			}
			b.update();
		}
	}

}
