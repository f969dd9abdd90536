/*
 * Completion handler that ends the GameScreen's control display and moves controlSwitcher to the
 * coordinates given at construction.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class PositionAction extends ActionQueue {
	
	final int targetX;
	final int targetY;
	final GameScreen screen;
	
	PositionAction(GameScreen screen, int x, int y){
		this.screen = screen;
		this.targetX = x;
		this.targetY = y;
	}
	
	@Override public void onComplete() {
		super.onComplete();
		screen.showingControls = false;
		screen.controlSwitcher.localX = targetX;
		screen.controlSwitcher.localY = targetY;
	}

}
