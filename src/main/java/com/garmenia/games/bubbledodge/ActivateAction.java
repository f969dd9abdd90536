/*
 * Finishes a GameScreen action queue by making the screen touchable again and clearing its dirty
 * flag.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class ActivateAction extends ActionQueue {

    final GameScreen screen;
    
    ActivateAction(GameScreen screen){
    	this.screen = screen;
    }
    
    @Override public void onComplete() {
		super.onComplete();
		screen.touchable = true;
        screen.dirty = false;		
	}
	
}
