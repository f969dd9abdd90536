/*
 * Shadows SurfaceView so the game loop draws into real bitmaps: the one Holder hands out a surface
 * that is valid once the view has a size. Each lock draws into a back bitmap, and each post swaps
 * it with the shown one and counts a frame, so the test thread reads whole frames while the loop
 * keeps drawing.
 */
package com.garmenia.games.bubbledodge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The device's screen under the game view: Robolectric's holder has no surface, so this one gives
 * a valid Surface once the view has a size, a Canvas on a bitmap of that size, and keeps the last
 * frame posted.
 */
@Implements(SurfaceView.class)
public class DeviceSurface extends ShadowSurfaceView {

  private final Holder holder = new Holder();

  /** How many frames have been posted. */
  volatile int frames;

  @Implementation
  @Override
  protected SurfaceHolder getHolder() {
    return holder;
  }

  /** The surface goes between the game's check and its next lock, which then gives no canvas. */
  void lose() {
    holder.lost = true;
  }

  /** A copy of the last frame posted, or null before the first. */
  public Bitmap frame() {
    return holder.frame();
  }

  private final class Holder extends FakeSurfaceHolder {
    private final Surface surface = new Surface() {
      @Override
      public boolean isValid() {
        return realView.getWidth() > 0 && realView.getHeight() > 0;
      }
    };
    private Bitmap drawing;
    private Bitmap posted;
    private volatile boolean lost;

    @Override
    public Surface getSurface() {
      return surface;
    }

    @Override
    public Canvas lockCanvas() {
      // Only one lock fails for each lose call, because the flag is cleared here and the next lock
      // succeeds again.
      if (lost) {
        lost = false;
        return null;
      }
      // A new bitmap is made on the first lock, after a size change, or when the swap left no back
      // bitmap; otherwise the old pixels stay until the game draws over them.
      if (drawing == null || drawing.getWidth() != realView.getWidth() || drawing.getHeight() != realView.getHeight()) {
        drawing = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
      }
      return new Canvas(drawing);
    }

    @Override
    public synchronized void unlockCanvasAndPost(Canvas canvas) {
      // The buffers are swapped, not copied. After the first post the back bitmap is null, so the
      // next lock allocates a second one.
      Bitmap shown = posted;
      posted = drawing;
      drawing = shown;
      frames++;
    }

    synchronized Bitmap frame() {
      return posted == null ? null : posted.copy(Bitmap.Config.ARGB_8888, false);
    }
  }
}
