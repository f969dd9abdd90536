/*
 * Stand-in for the ad sizes of Google Play services' ads, which can't be had here.
 */
package com.google.android.gms.ads;

public final class AdSize {

    /** The banner, 320 by 50 dp. */
    public static final AdSize a = new AdSize(320, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
