/*
 * Stand-in for the achievements calls of Google Play games services, which can't be had here. It
 * keeps the unlocked achievements in memory for as long as the process lives.
 */
package com.google.android.gms.games.c;

import android.content.Intent;

import com.google.b.a.a.b;

import java.util.ArrayList;

public final class g {

    public static final String SHOW_ACHIEVEMENTS = "com.google.android.gms.games.stub.SHOW_ACHIEVEMENTS";

    private static final ArrayList<String> unlocked = new ArrayList<String>();

    /** Unlocks the achievement; one already unlocked stays as it is. */
    public static synchronized void a(b client, String id) {
        // The client is ignored here, while Play games services send the unlock through that
        // client.
        if (!unlocked.contains(id)) {
            unlocked.add(id);
        }
    }

    /** The achievements screen, listing the unlocked ids. */
    public static synchronized Intent a(b client) {
        return new Intent(SHOW_ACHIEVEMENTS).putStringArrayListExtra("unlocked", new ArrayList<String>(unlocked));
    }
}
