/*
 * A screen element built on Actor with no image or parent, placed at 0,0, with a size and a
 * pixelScale for converting units. GameView calls refresh and render each frame while it is
 * visible, and onTouch while it is touchable. activate and deactivate only toggle those flags and
 * mark it dirty, and the remaining hooks are empty for subclasses.
 */
package com.garmenia.sprite;

import android.graphics.Canvas;

public class Widget extends Actor {
  protected int height, width;
  protected int baseWidth, baseHeight;
  public double pixelScale = 1.0f; 
  public boolean touchable = false;
  public boolean dirty = false;

  public Widget(String key, int w, int h, double pixelScale) {
    super(0, 0, key, null, null, 0);
    
    baseWidth = w;
    baseHeight = h;
    width = baseWidth;
    height = baseHeight;
    this.pixelScale = pixelScale;
    pivotX = localX + (width / 2); 
    pivotY = localY + (height / 2);
  }

  /**
   * A non-zero value that rounds to 0 becomes 1 or -1, so it is never 0, e.g. 0.3 at pixelScale 1.0
   * gives 1; 0 stays 0.
   */
  public final int scaleToPixels(float f) {
    int i = (int) Math.round(f * pixelScale);
    if (i == 0) {
      if (f > 0) {
        i = 1;
      } else if (f < 0) {
        i = -1;
      }
    }
    return i;
  }

  /**
   * Leaves visible unchanged, so the widget keeps drawing but stops receiving touches.
   */
  public void deactivate() {
    touchable = false;
    dirty = true;
  }

  public void onTouch(double d, double e, int action) {}

  public void render(Canvas c) {
    drawSprite(c);
  }

  /**
   * Does not set touchable, so touches still need that flag set separately.
   */
  public void activate() {
    visible = true;
    dirty = true;
  }

  public void refresh() {
    update();
    // The pivot is reset after update has already used the old one for centerX and centerY, so a
    // size change reaches the centre on the next refresh.
    pivotX = localX + (width / 2); 
    pivotY = localY + (height / 2);
  }

  public void onPause() {    
  }

  public void onResume() {    
  }
  
  public void onReset() {    
  } 
}
