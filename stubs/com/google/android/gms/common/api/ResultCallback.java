/*
 * Stand-in for the result callback of Google Play services' api, which can't be had here.
 */
package com.google.android.gms.common.api;

public interface ResultCallback {

    void onResult(Result result);
}
