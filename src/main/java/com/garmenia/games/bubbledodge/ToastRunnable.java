package com.garmenia.games.bubbledodge;

import android.widget.Toast;

final class ToastRunnable implements Runnable {
	
	final MyActivity activity;
	
	final String message;
	
	/** final Runnable that will always be invoked on the UI thread
	 * 
	 * @param activity The current activity of the game
	 * @param message The message we want to show
	 */
	ToastRunnable(MyActivity activity, String message){
		this.activity = activity;
		this.message = message;
	}
	
	/**
	 * Must run on the UI thread, where showToast posts it; the message shows for the short
	 * duration.
	 */
	@Override public void run() {
		Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
	}

}
