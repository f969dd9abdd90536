/*
 * Plays short sounds through a SoundPool of up to ten streams on the music stream, looked up by
 * int key in soundIds, unless muted.
 */
package com.garmenia.sprite;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundPlayer {
    public static HashMap soundIds;
    public boolean muted = false;
    public Context context;
    public SoundPool soundPool;

    public SoundPlayer(Context context) {
        this.context = context;
        // soundIds is static, so each new player replaces the map that every instance uses.
        this.soundIds = new HashMap();
        this.soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
    }

    public final void playSound(int key) {
        if( !muted ) {               
            // A key not in soundIds unboxes null and throws. The sound plays at full volume,
            // priority 1, with no loop and at normal rate.
            this.soundPool.play(((Integer) this.soundIds.get(key)).intValue(), 1.0F, 1.0F, 1, 0, 1.0F);
        }
    }    
}
