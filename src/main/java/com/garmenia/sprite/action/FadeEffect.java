/*
 * Fades an actor's alpha linearly from startAlpha to endAlpha, 255 to 0 unless changed, over
 * frameCount + 1 updates.
 */
package com.garmenia.sprite.action;

import com.garmenia.sprite.Actor;

public final class FadeEffect extends Action {
    public int startAlpha = 255;
    public int endAlpha = 0;

    public FadeEffect() {
        super(1.5);
    }

    @Override
    public final boolean apply(Actor actor) {

        boolean result = false;

        if (this.frame <= this.frameCount) {
            // Integer maths: for example, frame 45 of 90 gives 45 * -255 / 90 = -127, plus 255 is
            // 128. frameCount must be positive, or the division throws.
            actor.alpha = (this.frame * (this.endAlpha - this.startAlpha) / this.frameCount) + this.startAlpha;

            result = true;
            this.frame++;
        }
        return result;
    }
}
