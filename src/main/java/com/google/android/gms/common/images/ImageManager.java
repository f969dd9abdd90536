/*
 * Final class holding per-instance context, handler, executor and map references, plus two static
 * fields shared by every instance.
 */
package com.google.android.gms.common.images;

import android.content.Context;
import android.os.Handler;

import com.google.android.gms.internal.hw;

import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public final class ImageManager 
{
    static final Object a;
    static HashSet b;
    Context c;
    Handler d;
    b f;
    hw g;
    ExecutorService e;
    Map h;
    Map i;
    
    /**
     * Runs once when the class loads, so every instance shares the same a object and the same b
     * set.
     */
    static 
    {
        a = new Object();
        ImageManager.b = new HashSet();
    }
}
