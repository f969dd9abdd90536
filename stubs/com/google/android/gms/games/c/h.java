/*
 * Stand-in for the leaderboard calls of Google Play games services, which can't be had here. It
 * keeps the player's best submitted score of each leaderboard in memory for as long as the process
 * lives.
 */
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.b.a.a.b;

import java.util.HashMap;

public final class h {

    public static final String SHOW_LEADERBOARD = "com.google.android.gms.games.stub.SHOW_LEADERBOARD";

    private static final HashMap<String, Long> scores = new HashMap<String, Long>();

    /** The leaderboard screen. */
    public static Intent a(b client, String id) {
        return new Intent(SHOW_LEADERBOARD).putExtra("leaderboard", id);
    }

    /** Submits a score; the leaderboard keeps the player's best. */
    public static synchronized void a(b client, String id, long score) {
        Long best = scores.get(id);
        // Higher always counts as better here, while a real leaderboard may be set so that lower
        // scores rank first.
        if (best == null || score > best) {
            scores.put(id, score);
        }
    }

    /** Loads the player's score, or a result with none where nothing was submitted. */
    public static synchronized com.google.android.gms.games.b.g b(b client, String id) {
        Long score = scores.get(id);
        return new com.google.android.gms.games.b.g(score == null ? null : new com.google.android.gms.games.b.a(score));
    }
}
