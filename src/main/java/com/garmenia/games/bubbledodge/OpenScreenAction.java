/*
 * After the menu's slide-out completes, hides the menu, clears its dirty flag and shows widget
 * index 2.
 */
package com.garmenia.games.bubbledodge;

import com.garmenia.sprite.action.ActionQueue;

final class OpenScreenAction extends ActionQueue {
	
	final MenuScreen menu;
	final int exitIndex;
	
	OpenScreenAction(MenuScreen menu){
		this.menu = menu;
		// Index 2 is the key MyActivity uses to register the GameScreen.
		exitIndex = 2;
	}
	
	@Override public void onComplete() {
		super.onComplete();
		menu.visible = false;
		menu.dirty = false;
		menu.game.showScreen(exitIndex);
	}

}
