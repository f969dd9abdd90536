package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;
import com.garmenia.sprite.action.MoveEffect;

/**
 * When this queue completes, the score view is shown and moved by the given effect.
 */
final class StartGameAction extends ActionQueue {
	
	final GameScreen screen;
	
	final MoveEffect transition;

	/** constructor for this action
	 * 
	 * @param screen The game screen whose score view is shown
	 * @param transition The move effect applied to the score view
	 */
	StartGameAction(GameScreen screen, MoveEffect transition) {
		this.screen = screen;
		this.transition = transition;
	}
	
	@Override public void onComplete() {
		super.onComplete();
		screen.scoreView.visible = true;
		// The new queue is set before the move is added, so TransitionEndAction follows that move.
		screen.scoreView.actions = new TransitionEndAction(this);
		screen.scoreView.addAction(transition);
	}
	
}
