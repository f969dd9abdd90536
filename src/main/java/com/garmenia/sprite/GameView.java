/*
 * Runs the render loop and touch dispatch on a SurfaceView for the widgets copied from a Game. run
 * is meant for a separate thread and loops while running is true. Each pass refreshes each visible
 * widget, clears the surface, fills it with paint's colour, draws the visible widgets and then
 * sleeps off the rest of the frame. Touches go to every touchable widget, not only the one under
 * the finger. Widgets are refreshed, drawn and touched in the order the map's values came out,
 * with later ones drawn on top.
 */
package com.garmenia.sprite;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

public final class GameView extends SurfaceView implements Runnable {
        Activity activity;
        SurfaceHolder holder;
        Game game;
        public Thread thread = null;
        /**
         * Volatile so that a flag cleared on another thread is seen by the loop, which then ends
         * after the current frame.
         */
        public volatile boolean running = false;
        public int fps = 60;
        public Paint paint = new Paint();        
        ArrayList widgets = new ArrayList();
         
        public GameView(Game game) {
                super(game.activity);
                this.activity = game.activity;
                this.game = game;
                // A copy taken once; widgets added to the game later are not seen here.
                widgets.addAll(game.widgets.values());
                this.holder = this.getHolder();
                this.holder.setFormat(PixelFormat.TRANSPARENT);
                this.paint.setColor(Color.BLACK);
         }        
         
         public final void drawWidgets(Canvas canvas) {
             for (int i = 0; i < widgets.size(); i++) { 
                  if (((Widget)widgets.get(i)).visible ) {
                      ((Widget)widgets.get(i)).render(canvas); 
                  } 
             }
          }
        
        public final Context getBaseContext() {
                return this.activity.getBaseContext();
        }
        
        @Override
        public final boolean onTouchEvent(MotionEvent event)
        {           
            for (int i = 0; i < widgets.size(); i++) {
                if (((Widget) widgets.get(i)).touchable) {
                    ((Widget) widgets.get(i)).onTouch(event.getX(), event.getY(), event.getAction());
                }
             }
             // Returning true keeps the rest of the gesture's events, such as moves and the
             // release, coming to this view.
             return true;
        }
        
        @Override
        public final void run() {
            // Frame budget in milliseconds using integer division, so 60 fps gives 16 ms.
            long targetTime = 1000 / fps;
            
            while (running) {
                long start = System.currentTimeMillis();               
                
                for (int i = 0; i < widgets.size(); i++) {
                  if (((Widget) widgets.get(i)).visible ) { 
                       ((Widget) widgets.get(i)).refresh();                      
                   }
                }
                        
                if (this.holder.getSurface().isValid()) {
                      Canvas canvas = this.holder.lockCanvas();
                      // The surface can go between the check and the lock, and then there is no
                      // canvas; a canvas that was locked is always posted back.
                      if (canvas != null) {
                          try {
                              // CLEAR wipes every pixel, transparency included, before the opaque
                              // fill with the background colour.
                              canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                              canvas.drawColor(paint.getColor());
                              drawWidgets(canvas);
                          } finally {
                              this.holder.unlockCanvasAndPost(canvas);
                          }
                      }
                }
                                
                // Time left in the budget; when the frame overran, this is zero or negative and
                // the next frame starts at once.
                long waitTime = targetTime - (System.currentTimeMillis() - start);
                
                if (waitTime > 0) {
                      try {
                           Thread.sleep(waitTime);
                      } catch (InterruptedException e) {
                           e.printStackTrace();
                      }
                }
      }
   }
}
