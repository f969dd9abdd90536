/*
 * After the GameScreen's exit transition, hides the screen and resets its flags and game state. It
 * then shows widget 1, the menu, and makes the ad banner visible on the UI thread.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class ShowMenuAction extends ActionQueue {
	
	final GameScreen screen;
	
	ShowMenuAction(GameScreen screen){
		this.screen = screen;
		
	}
	
	@Override public void onComplete() {
		super.onComplete();
		screen.visible = false;
		screen.dirty = false;
		screen.started = false;
		screen.showingControls = true;
		screen.resetGame();
		screen.game.showScreen(1);
		screen.activity.setAdVisible(true);
	}

}
