/*
 * Moves an actor's local position in a straight line from the start point to the end point, one
 * step per update. It reaches the end exactly on the last of frameCount + 1 updates, after which
 * apply returns false and the queue drops it.
 */
package com.garmenia.sprite.action;

import com.garmenia.sprite.Actor;

public final class MoveEffect extends Action {
    public int startX, startY, endX, endY;

    public MoveEffect(int startX, int startY, int endX, int endY, double speed) {
        super(speed);

        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
   }

    @Override
    public final boolean apply(Actor actor) {

        boolean result = false;

        if (this.frame <= this.frameCount) {
            // For example, start 0, end 100 and frameCount 60 give 30 * 100 / 60 = 50 at frame 30.
            // Multiplying before dividing keeps the integer steps even, and frameCount must be
            // positive.
            actor.localX = (this.frame * (this.endX - this.startX) / this.frameCount) + this.startX;
            actor.localY = (this.frame * (this.endY - this.startY) / this.frameCount) + this.startY;

            result = true;
            this.frame++;
        }
        return result;
    }
}
