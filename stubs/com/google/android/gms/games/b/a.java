/*
 * Stand-in for a leaderboard score of Google Play games services, which can't be had here.
 */
package com.google.android.gms.games.b;

public final class a {

    private final long score;

    public a(long score) {
        this.score = score;
    }

    /** The score as text. */
    public String d() {
        return String.valueOf(score);
    }
}
