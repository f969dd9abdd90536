/*
 * Stand-in for a type of Google Play services that ImageManager names, which can't be had here.
 */
package com.google.android.gms.internal;

public final class hw {
}
