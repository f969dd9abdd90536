/*
 * Base for timed effects that change an Actor once per update. frameCount is set by addAction, and
 * frame counts the applications.
 */
package com.garmenia.sprite.action;

import com.garmenia.sprite.Actor;

public class Action {
    public int frameCount;
    public double speed;
    public int frame; 
    public int[] offset = {0,0};
    public int index = 0;
    public Action(double speed){
        this.speed = speed;
    }

    /**
     * Returning false makes the queue drop the action, so a plain Action is removed on its first
     * update.
     */
    public boolean apply(Actor actor) {
        return false;
    }
}
