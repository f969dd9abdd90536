/*
 * Runs when the menu slide-in completes. It enables touch, clears dirty and plays sound id 3,
 * which is loaded from R.raw.bg_sound.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class ReturnToMenuAction extends ActionQueue {
	
	final MenuScreen menu;
	
	ReturnToMenuAction(MenuScreen menu){
		this.menu = menu;
	}
	
	@Override public void onComplete() {
		super.onComplete();
		menu.touchable = true;			
		menu.dirty = false;
		menu.game.sounds.playSound(3);
	}

}
