/*
 * Stand-in for the loaded-score result of Google Play games services, which can't be had here.
 */
package com.google.android.gms.games.b;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;

public final class g implements Result {

    private final a score;

    public g(a score) {
        this.score = score;
    }

    /** The player's score, or null where none was submitted. */
    public a c() {
        return score;
    }

    /** Hands this result to the callback; it is ready at once. */
    public void a(ResultCallback callback) {
        callback.onResult(this);
    }
}
