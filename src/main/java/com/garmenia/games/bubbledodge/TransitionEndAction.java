/*
 * Completion handler for the score view transition started by StartGameAction. onComplete runs
 * only the base class behavior.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class TransitionEndAction extends ActionQueue {
	
	final StartGameAction parent;
	
	TransitionEndAction(StartGameAction parent){
		this.parent = parent;
	}
	
	@Override public void onComplete() {
		super.onComplete();
		
	}

}
