/*
 * Holds an Actor's pending actions. finished starts true, so nothing runs until addAction clears
 * it, and onComplete is a hook called when the list empties.
 */
package com.garmenia.sprite.action;

import java.util.ArrayList;

public class ActionQueue {
    public ArrayList actions = new ArrayList();
    public boolean finished = true;
    public int frameDuration = 24;

    public ActionQueue() {
        // Replaces the initial 24, so addAction scales action speeds by 60.
        frameDuration = 60;
    }

    public void onComplete() {
    }
}
