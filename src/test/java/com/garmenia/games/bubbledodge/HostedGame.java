/*
 * Base for the game tests: subclasses create host, and the teardown closes it. The menu and game
 * screens are reached by their fixed slots in the game's widget list. The player's path is walked
 * with taps: wait for the menu's slide-in, tap Play, wait until the game screen takes touches,
 * then tap to start.
 */
package com.garmenia.games.bubbledodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.garmenia.sprite.Actor;

import org.junit.After;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/** What the game's tests share: the host and the player's way to a round. */
abstract class HostedGame {

  Host host;

  @After
  public void close() {
    if (host != null) {
      host.close();
    }
  }

  static MenuScreen menu() {
    return (MenuScreen) MyActivity.game.widgets.get(1);
  }

  static GameScreen screen() {
    return (GameScreen) MyActivity.game.widgets.get(2);
  }

  SharedPreferences prefs() {
    return host.activity.getSharedPreferences("bubble_storage", Context.MODE_PRIVATE);
  }

  void await(BooleanSupplier condition) {
    // The game loop gets thirty seconds; a timeout fails the test.
    assertTrue(host.await(condition, 30000));
  }

  void menuIn() {
    await(() -> !menu().hasPendingActions());
  }

  GameScreen openGame() {
    menuIn();
    host.tap(540, 640);
    await(() -> screen().touchable);
    return screen();
  }

  GameScreen startRound() {
    GameScreen s = openGame();
    host.tap(540, 1000);
    // Checked straight after the tap, because tap has already waited for frames.
    assertTrue(s.started && !s.paused);
    return s;
  }

  void pauseRound(GameScreen s) {
    host.tap(90, 90);
    await(() -> s.menuShown);
  }

  Intent started(int requestCode) {
    ShadowActivity.IntentForResult next = shadowOf(host.activity).getNextStartedActivityForResult();
    assertEquals(requestCode, next.requestCode);
    return next.intent;
  }

  static void assertColour(int expected, int actual) {
    // Red, green and blue must each lie within 7, and alpha is ignored. For example, 0xFFD040
    // matches 0xFCD147, with differences of 3, 1 and 7.
    for (int shift = 0; shift < 24; shift += 8) {
      assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 255) - (actual >> shift & 255)) < 8);
    }
  }

  static String text(Actor actor) {
    // Reads the actor's field named text by reflection.
    return ReflectionHelpers.getField(actor, "text");
  }
}
