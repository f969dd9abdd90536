package com.garmenia.games.bubbledodge;

import android.view.View;

/**
 * Posted through runOnUiThread by setAdVisible. INVISIBLE hides the banner but keeps its place in
 * the layout.
 */
final class AdVisibilityRunnable implements Runnable {
	
	final MyActivity activity;
	
	final boolean visible;
	
	/** final Runnable that will always be invoked on the UI thread
	 * 
	 * @param activity The current activity of the game
	 * @param visible Whether the banner should be shown
	 */
	AdVisibilityRunnable(MyActivity activity, boolean visible){
		this.activity = activity;
		this.visible = visible;
	}
	
	@Override public void run() {
		if(visible && activity.adView != null){
			//show the AdMob view
	        activity.adView.setVisibility(View.VISIBLE);			
		}
		else if(activity.adView != null){
			//hide the AdMob view
            activity.adView.setVisibility(View.INVISIBLE);
		}
	}

}
