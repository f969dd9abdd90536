/*
 * When its action queue completes, hides the GameScreen's collectText actor so that text leaves
 * the screen.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class ClearPauseAction extends ActionQueue {
	
	final GameScreen screen;
	
	ClearPauseAction(GameScreen screen){
		this.screen = screen;
	}
	
	@Override public void onComplete() {
		super.onComplete();
		screen.collectText.visible = false;
	}

}
