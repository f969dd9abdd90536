/*
 * Stand-in for the result type of Google Play services' api, which can't be had here.
 */
package com.google.android.gms.common.api;

public interface Result {
}
