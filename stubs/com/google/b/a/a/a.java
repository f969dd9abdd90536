/*
 * Stand-in for the games sign-in base activity of Google Play services, which can't be had here.
 * It holds the sign-in helper (b) and nothing of a real sign-in.
 */
package com.google.b.a.a;

import android.app.Activity;

public abstract class a extends Activity {

    private b helper;

    /** Sets up the sign-in helper. */
    protected void a() {
        helper = new b(this);
    }

    public b b() {
        return helper;
    }

    /** The games client that the games calls take: here the helper itself. */
    public b c() {
        return helper;
    }

    /** Whether the player is signed in. */
    public boolean d() {
        return helper.signedIn;
    }

    /** Sign-in succeeded. */
    public abstract void e();

    /** Sign-in failed. */
    public abstract void f();

    public boolean isSignedIn() {
        return d();
    }

    public b getApiClient() {
        return c();
    }
}
