/*
 * Result callback that stores a loaded score in activity.topScore. It returns early when c()
 * yields null. Integer.parseInt throws NumberFormatException if d() is not numeric.
 */
package com.garmenia.games.bubbledodge;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

final class ScoreLoadCallback implements ResultCallback {

	final MyActivity activity;
	
	ScoreLoadCallback(MyActivity activity){
		this.activity = activity;
	}
	
	@Override public void onResult(Result result) {
		com.google.android.gms.games.b.a score = ((com.google.android.gms.games.b.g)result).c();  
		if(score == null) return;  
		activity.topScore = Integer.parseInt(score.d());
	}

}
