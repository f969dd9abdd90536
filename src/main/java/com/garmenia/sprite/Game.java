/*
 * Holds the shared state of a running game: activity, loaders, screen size and the screens, each a
 * Widget keyed by an int id. GameView copies the widgets when it is built, so every addWidget call
 * must come before the view is created.
 */
package com.garmenia.sprite;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;

public final class Game {
        public Activity activity;
        public BitmapLoader loader;
        public SoundPlayer sounds;
        public int sampleSize = 1;
        /**
         * Static, so one image cache is shared by every Game.
         */
        public static HashMap<String, Bitmap> images = new HashMap<String, Bitmap>();
        public double ratioY, ratioX, minRatio, maxRatio, designHeight, designWidth;
        public HashMap<Integer, Widget> widgets = new HashMap<Integer, Widget>(); 
        public int currentScreen = 1; 
        public int screenWidth, screenHeight;
        public int fps;
        public GameView view;
        
        public Game(Activity activity) {
                this.activity = activity;
        }        
        
        /**
         * The id must have been added, otherwise the map returns null and activate throws.
         */
        public final void showScreen(int s) {
             currentScreen = s;
              ((Widget) widgets.get(currentScreen)).activate();
        }
        
        public final void addWidget(int s, Widget w) {
                widgets.put(s, w);
         }        
}
