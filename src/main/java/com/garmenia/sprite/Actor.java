/*
 * Models a drawable sprite node with an optional bitmap, an optional caption, a parent for
 * relative placement and a queue of timed actions. Each update turns local coordinates into
 * absolute ones by adding the parent's position, runs the queued actions, then refreshes alpha and
 * the hit box. drawSprite then paints using those absolute values. A parent should be updated
 * before its children, or the children place themselves against the parent's previous position.
 * Images can be swapped by key from the bitmaps map.
 */
package com.garmenia.sprite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.garmenia.sprite.action.Action;
import com.garmenia.sprite.action.ActionQueue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Actor {
  public String name = "";
  /**
   * Bitmaps keyed by name that setImage picks from; filled through putBitmap.
   */
  public HashMap bitmaps = new HashMap();
  /**
   * Must be given an ActionQueue before addAction is called; nothing in this class creates one,
   * and while it is null hasPendingActions reports false.
   */
  public ActionQueue actions; 
  public Bitmap image;
  public String imageKey= "";
  private Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
  public int localX, localY, x, y, centerY, centerX, pivotX, pivotY, 
      hitLeft, hitTop, hitRight, hitBottom,  
      stepY, rotation, absRotation, alpha = 255, radius = 0; 
  public float scale = 1.0f;
  public boolean visible = true, ready = false;
  private String text = "";
  private Paint textPaint = new Paint();
  private boolean textVisible = true;
  private int textX, textY;
  public int insetLeft, insetTop, insetRight, insetBottom; // bounding box insets
  public Actor parent;

  /**
   * The pivot starts at the image centre, and the insets frame the image shrunk by inset on each
   * side. For example, a 100x60 image with inset 10 gives insets 10,10,90,50. With no image they
   * all stay 0.
   */
  public Actor(int x, int y, String key, Actor parent, Bitmap image, int inset) {
    this.localX = x;
    this.localY = y;
    this.name = key;
    this.image = image;

    if (this.image != null) {
      pivotX = this.image.getWidth() / 2; 
      pivotY = this.image.getHeight() / 2;
      insetLeft = inset;
      insetTop = inset;
      // insetRight and insetBottom are offsets from the left and top edges, not margins from the
      // right and bottom.
      insetRight = this.image.getWidth() - inset;
      insetBottom = this.image.getHeight() - inset;
    }

    this.parent = parent;
  }

  public Actor(int x, int y, String key, Actor parent, Bitmap image, int inset, String text, int fontSize, int color, String font) {
    this(x, y, key, parent, image, inset);

    if (text != "") {
      // layoutText measures with the text size and typeface already on the paint, so these three
      // calls keep this order.
      this.setText(text, fontSize, color);
      this.setFont(font);
      this.layoutText();
    }
  }

  /**
   * Straight-line distance truncated to int, e.g. (0,0) to (3,4) gives 5.
   */
  public static int distance(int x1, int y1, int x2, int y2) {
    return (int) Math.sqrt(Math.pow(Math.abs(x2 - x1), 2) + Math.pow(Math.abs(y2 - y1), 2));
  }

  public final void addAction(Action ac) {
    ActionQueue queue = this.actions;
    queue.finished = false;
    // The duration in frames is the queue's frame duration times the action speed, truncated, e.g.
    // 60 * 1.5 gives 90.
    ac.frameCount = (int) (queue.frameDuration * ac.speed);
    queue.actions.add(ac);
  }

  public final void setImage(String key) {
    // An empty key clears the image, and a key not in the map also yields null. The pivot is
    // re-centred only when an image is found, and the insets are left as they were.
    this.image = key == "" ? null : (Bitmap) this.bitmaps.get(key);
    this.imageKey = key;

    if (this.image != null) {
      pivotX = this.image.getWidth() / 2; 
      pivotY = this.image.getHeight() / 2;
    }
  }

  public final void setText(String text, int fontSize, int color) {
    this.text = text;
    this.textPaint.setTextSize(fontSize);
    this.textPaint.setColor(color);
  }

  public final void putBitmap(String key, Bitmap bmp) {
    this.bitmaps.put(key, bmp);
  }

  public final boolean containsPoint(int x, int y) {
    return x >= this.hitLeft && x <= this.hitRight && y >= this.hitTop && y <= this.hitBottom;
  }

  public final boolean collidesWith(Actor actor) {
    // Treats both actors as circles around their centres; circles that only touch, at a distance
    // equal to the sum of the radii, do not count.
    return distance(this.centerX, this.centerY, actor.centerX, actor.centerY) < actor.radius + this.radius;
  }

  public void drawSprite(Canvas canvas) {
    // The image is skipped until update has run once and set ready; the text below does not wait
    // for that.
    if (this.image != null && this.visible && this.ready) {
      // Order matters: rotate about the image pivot, scale about the top-left, then rotate with
      // the parent around its centre on the canvas.
      Matrix matrix = new Matrix();
      matrix.setTranslate(this.x, this.y);
      matrix.preRotate(this.rotation, this.pivotX, this.pivotY);
      matrix.postScale(this.scale, this.scale, this.x, this.y);
      if (parent != null) {
        matrix.postRotate(parent.rotation, parent.centerX, parent.centerY);
      }
      canvas.drawBitmap(this.image, matrix, this.paint);
    }

    if (this.text != "" && this.textVisible && this.visible) {
      // textY is used as the text baseline, as drawText expects.
      canvas.drawText(this.text, this.textX + this.x, this.textY + this.y, this.textPaint);
    }
  }

  public final void setInsets(int left, int top, int right, int bottom) {
    this.insetLeft = left;
    this.insetTop = top;
    this.insetRight = right;
    this.insetBottom = bottom;
  }

  public final void setFont(String fontName) {
    Typeface font = Typeface.create(fontName, Typeface.BOLD);
    textPaint.setTypeface(font);
  }

  public void update() {
    if (parent != null) {
      this.x = this.localX + parent.x;
      this.y = this.localY + parent.y;
      this.absRotation = this.rotation + parent.absRotation;
    } else {
      this.x = this.localX;
      this.y = this.localY;
      this.absRotation = this.rotation;
    }

    this.centerX = this.pivotX + this.x;
    this.centerY = this.pivotY + this.y;

    if (this.hasPendingActions()) {
      ActionQueue queue = this.actions;
      // Actions whose apply returns false are collected first and removed after the loop, so the
      // list is not changed while it is being iterated.
      ArrayList tmp = new ArrayList();
      Iterator itr = queue.actions.iterator();

      // actions that report no more work are removed
      while (itr.hasNext()) {
        Action action = (Action) itr.next();

        if (!action.apply(this)) {
          tmp.add(action);
        }
      }

      queue.actions.removeAll(tmp);

      // Once the last action is gone, the queue flags itself finished, so later updates skip this
      // block until addAction clears the flag.
      if (queue.actions.size() == 0) {
        queue.finished = true;
        queue.onComplete();
      }
    }

    this.paint.setAlpha(this.alpha);
    this.textPaint.setAlpha(this.alpha);
    this.ready = true;
    // The hit box follows only position and insets; the scale and rotation applied in drawSprite
    // do not change it.
    this.hitLeft = this.x + this.insetLeft;
    this.hitTop = this.y + this.insetTop;
    this.hitRight = this.x + this.insetRight;
    this.hitBottom = this.y + this.insetBottom;
  }

  public final boolean hasPendingActions() {
    return this.actions != null && !this.actions.finished;
  }

  public final void layoutText() {
    int width = this.image != null ? this.image.getWidth() : 0;
    int height = this.image != null ? this.image.getHeight() : 0;
    // Centres the text horizontally and puts the baseline at height/2 + size/4. For example, a
    // 100x50 image with text 40 wide at size 20 gives textX 30 and textY 30. With no image, width
    // and height are 0, so the text centres on the actor's origin.
    float xPos = (width - textPaint.measureText(this.text)) / 2;
    float yPos = (float) (height + textPaint.getTextSize() / 2) / 2;

    this.textX = (int) xPos;
    this.textY = (int) yPos;
  }

  /**
   * Returns the text width and the font size in pixels, both truncated.
   */
  public final int[] measureText() {
    int width = (int) textPaint.measureText(text);
    int height = (int) textPaint.getTextSize();

    return (new int[]{
              width, height
            });
  }
}
