/*
 * Checks the sprite engine on actors built without a game. update must run before any hit test,
 * collision or draw, because it derives absolute positions, boxes and centres from local values
 * and the parent. Each test's numbers are chosen so that the expected results are exact integers
 * or pixels.
 */
package com.garmenia.sprite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.garmenia.sprite.action.ActionQueue;
import com.garmenia.sprite.action.FadeEffect;
import com.garmenia.sprite.action.MoveEffect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The sprite engine's rules: hit boxes, collisions, parents, effects, scaling and loading. */
@RunWith(RobolectricTestRunner.class)
public class SpriteTest {

  @Test
  public void containsPointCountsTheEdgesOfTheUpdatedBox() {
    Actor actor = new Actor(100, 200, "a", null, null, 0);
    // The box runs from x+10 to x+30 and from y+20 to y+40, here 110 to 130 by 220 to 240, with
    // the edges included.
    actor.setInsets(10, 20, 30, 40);
    actor.update();
    assertTrue(actor.containsPoint(110, 220));
    assertTrue(actor.containsPoint(130, 240));
    assertFalse(actor.containsPoint(109, 230));
    assertFalse(actor.containsPoint(120, 241));
  }

  @Test
  public void circlesCollideOnlyWhenCloserThanTheirRadii() {
    Actor a = new Actor(0, 0, "a", null, null, 0);
    Actor b = new Actor(10, 0, "b", null, null, 0);
    a.radius = 5;
    b.radius = 5;
    a.update();
    b.update();
    // The centres are 10 apart and the radii sum to 10, so touching exactly does not collide; at 9
    // apart the actors do.
    assertFalse(a.collidesWith(b));
    b.localX = 9;
    b.update();
    assertTrue(a.collidesWith(b));
  }

  @Test
  public void updateFollowsTheParent() {
    Actor parent = new Actor(10, 20, "p", null, null, 0);
    Actor child = new Actor(5, 6, "c", parent, Bitmap.createBitmap(4, 8, Bitmap.Config.ARGB_8888), 0);
    parent.rotation = 30;
    child.rotation = 15;
    parent.update();
    child.update();
    // Positions add, 10+5 and 20+6, and rotations add to 45; the parent's 30 degrees do not move
    // this child.
    assertEquals(15, child.x);
    assertEquals(26, child.y);
    assertEquals(45, child.absRotation);
    // The centre is the position plus half the 4 by 8 bitmap, giving 17 and 30.
    assertEquals(17, child.centerX);
    assertEquals(30, child.centerY);
  }

  @Test
  public void aChildTurnsWithItsParentAboutTheParentsCentre() {
    Actor parent = new Actor(100, 100, "p", null, Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888), 0);
    Bitmap red = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    Actor child = new Actor(0, 0, "c", parent, red, 0);
    parent.rotation = 180;
    parent.update();
    child.update();
    Bitmap screen = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
    child.drawSprite(new Canvas(screen));
    // The parent's centre is (110, 110), and the child covers 100 to 110 before the turn. Turned
    // 180 degrees about that centre, it covers 110 to 120, so (115, 115) is red.
    assertEquals(Color.RED, screen.getPixel(115, 115));
  }

  @Test
  public void effectsLandOnTheirEndValuesAndTheQueueCompletesOnce() {
    Actor actor = new Actor(0, 0, "a", null, null, 0);
    int[] completions = {0};
    actor.actions = new ActionQueue() {
      @Override
      public void onComplete() {
        completions[0]++;
      }
    };
    // The move and the fade are added in turn. 200 updates must finish both, leaving the end
    // position exactly and alpha at 0, and onComplete fires once for the queue, not once per
    // effect.
    actor.addAction(new MoveEffect(0, 0, 100, -50, 0.5));
    actor.addAction(new FadeEffect());
    for (int i = 0; i < 200; i++) {
      actor.update();
    }
    assertEquals(100, actor.localX);
    assertEquals(-50, actor.localY);
    assertEquals(0, actor.alpha);
    assertEquals(1, completions[0]);
  }

  @Test
  public void scaleToPixelsNeverGivesZero() {
    Widget widget = new Widget("w", 100, 100, 0.5);
    // At scale 0.5, 100 gives 50; 0.4 gives 0.2, which becomes 1 rather than 0, and -0.4 keeps its
    // sign as -1.
    assertEquals(50, widget.scaleToPixels(100));
    assertEquals(1, widget.scaleToPixels(0.4f));
    assertEquals(-1, widget.scaleToPixels(-0.4f));
  }

  @Test
  public void loaderScalesByImageRatioAndGivesNullForAMissingAsset() {
    BitmapLoader loader = new BitmapLoader(RuntimeEnvironment.getApplication(), 1, 0.5, 0.5, 0.5, 0.5);
    Bitmap button = loader.loadScaledBitmap("drawable/", "bub_btn.png");
    assertEquals(250, button.getWidth());
    assertEquals(90, button.getHeight());
    // A missing asset gives null rather than throwing.
    assertNull(loader.loadScaledBitmap("drawable/", "missing.png"));
  }
}
