/*
 * Stand-in for the games sign-in helper of Google Play services, which can't be had here. There is
 * no account on this machine: a sign-in succeeds at once, and stopping signs the client off.
 */
package com.google.b.a.a;

import android.app.Activity;

public class b {

    /** The request code of the sign-in screen whose result a(int, int) takes. */
    public static final int RC_SIGN_IN = 9001;

    /** How many starts may sign in by themselves before the player has signed in. */
    public int w;

    boolean signedIn;

    private boolean signedInOnce;

    private int tries;

    private final a activity;

    b(a activity) {
        this.activity = activity;
    }

    /** At onStart: connects; a player who has signed in, or a start within the w tries, signs in. */
    public void a(Activity started) {
        if (signedInOnce || tries < w) {
            tries++;
            b();
        }
    }

    /** At onStop: signs the client off. */
    public void a() {
        signedIn = false;
    }

    /** The sign-in that the player asks for. */
    public void b() {
        signedIn = true;
        signedInOnce = true;
        activity.e();
    }

    /** From onActivityResult: the sign-in screen's answer; other requests are not the helper's. */
    public void a(int requestCode, int resultCode) {
        if (requestCode != RC_SIGN_IN) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            b();
        } else {
            signedIn = false;
            activity.f();
        }
    }
}
