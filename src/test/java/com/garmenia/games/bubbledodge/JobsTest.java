/*
 * A fresh host is launched before each test, and each test drives one player-visible behaviour
 * through real input. Inputs are taps at fixed points of a 1080 by 1920 screen, tilts, the back
 * key, lifecycle calls, and network and storage switches. Assertions read game state, shared
 * preferences, sound counts, shadow intents and toasts, and pixels of the last posted frame.
 * Outcomes that need the loop are polled with await, while checks made right after a host call
 * rely on that call having settled two frames.
 */
package com.garmenia.games.bubbledodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.net.Uri;
import android.view.WindowManager;

import com.garmenia.sprite.Actor;
import com.garmenia.sprite.Game;
import com.garmenia.sprite.GameView;
import com.garmenia.sprite.SoundPlayer;
import com.google.android.gms.games.c.g;
import com.google.android.gms.games.c.h;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** One test a job of ../shared/JOBS.md, each through MyActivity as the host launches it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest extends HostedGame {

  @Before
  public void launch() {
    host = new Host();
  }

  @Test
  public void launchLoadsImagesAndSoundsBuildsScreensAndStoresFirstStart() {
    int flags = host.activity.getWindow().getAttributes().flags;
    // Both window flags must already be set when setup returns.
    assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    for (String name : GameConstants.imageFiles) {
      assertNotNull(name, Game.images.get(name));
    }
    // The instruction image is scaled to the full screen size.
    assertEquals(1080, Game.images.get("tilt_instruction.png").getWidth());
    assertEquals(1920, Game.images.get("tilt_instruction.png").getHeight());
    assertEquals(5, SoundPlayer.soundIds.size());
    assertNotNull(menu());
    assertNotNull(screen());
    assertSame(host.activity.layout, MyActivity.game.view.getParent());
    // The banner sits on the bottom edge and is centred, with its midpoint at half of 1080.
    assertEquals(1920, host.activity.adView.getBottom());
    assertEquals(540, (host.activity.adView.getLeft() + host.activity.adView.getRight()) / 2);
    assertTrue(prefs().getBoolean("first_time_start", false));
    assertEquals(1, host.activity.gamesHelper.w);

    host.restart();
    assertEquals(0, host.activity.gamesHelper.w);
  }

  @Test
  public void menuSlidesInPlaysMusicAndBubblesRiseAndComeBack() {
    MenuScreen m = menu();
    menuIn();
    assertEquals(0, m.localX);
    assertTrue(m.touchable);
    // Sound 3 plays once as the menu comes in.
    await(() -> host.played(3) == 1);
    Actor bubble = (Actor) m.bubbles.get(0);
    int y = bubble.localY;
    // A rising bubble's y falls.
    await(() -> bubble.localY < y);
    bubble.localY = 0;
    // Moved to the top, the bubble must come back from below the screen's 1920-pixel edge.
    await(() -> bubble.localY > 1920);
    assertSame(Game.images.get("game_logo.png"), m.titleImage.image);
    assertEquals(10, m.bubbles.size());
    assertEquals(5, m.buttons.size());
    for (int i = 0; i < 5; i++) {
      // The five buttons are 220 pixels apart from y 580, and each sampled pixel must be the
      // button colour in the drawn frame.
      assertColour(Color.rgb(255, 208, 64), host.frame().getPixel(540, 580 + 220 * i));
    }
  }

  @Test
  public void playSlidesToTheControlPage() {
    GameScreen s = openGame();
    assertFalse(menu().visible);
    assertEquals(0, s.localX);
    // Tilt is the default control, so its page shows first.
    assertTrue(s.showingControls && s.tiltPage.visible && !s.touchPage.visible);
    // Sampled from the posted frame, so the page must actually have been drawn, not just flagged
    // visible.
    assertColour(Color.rgb(255, 243, 192), host.frame().getPixel(540, 1500));
  }

  @Test
  public void switcherFlipsTheControlAndTheChoiceIsKept() {
    GameScreen s = openGame();
    // y 140 hits the control switcher; the choice is stored at once and restored by the next
    // launch.
    host.tap(540, 140);
    assertTrue(s.touchControl && s.touchPage.visible && !s.tiltPage.visible);
    // Sound 2 plays on the switch.
    await(() -> host.played(2) == 1);
    assertTrue(prefs().getBoolean("game_control_pref", false));

    host.restart();
    assertTrue(screen().touchControl && screen().touchPage.visible);
  }

  @Test
  public void tapStartsTheRoundAndLaterSlidesTheSwitcherAway() {
    GameScreen s = startRound();
    assertFalse(s.showingControls);
    // Starting a round registers the game screen as a sensor listener.
    assertTrue(shadowOf(host.activity.getSystemService(SensorManager.class)).hasListener(s));

    pauseRound(s);
    // From the pause menu, y 1350 shows the control page again. A tap there leaves the round
    // paused while the switcher slides away.
    host.tap(540, 1350);
    assertTrue(s.showingControls);
    host.tap(540, 1000);
    assertTrue(s.paused);
    await(() -> !s.showingControls);
  }

  @Test
  public void passingAGapScoresAPoint() {
    GameScreen s = startRound();
    Actor[] row = s.spikeRows.get(0);
    int gap = 0;
    while (!row[gap].imageKey.isEmpty()) {
      gap++;
    }
    // Cells are 180 pixels wide across 1080, and the tilt is (450 - 180 × gap) / 180: gap 0 gives
    // 2.5, gap 2 gives 0.5 and gap 5 gives -2.5. The test expects this tilt to carry the player
    // through the gap.
    host.tilt(-(gap * 180 - 450) / 180f);
    await(() -> s.score == 1);
    // Sound 2 also marks a scored gap.
    await(() -> host.played(2) == 1);
    assertFalse(s.gameOver);
    assertEquals("Score: 1, Speed: 1", text(s.scoreText));
  }

  @Test
  public void holdingATouchZoneMovesTheBubbleThatWayOnScreen() {
    GameScreen s = openGame();
    // Switch to touch control, then start the round.
    host.tap(540, 140);
    host.tap(540, 1000);
    host.press(100, 1000);
    // playerX 0 is the left limit, and the drawn position must follow it to below 30.
    await(() -> s.playerX == 0 && s.player.localX < 30);
    host.release(100, 1000);
    host.press(1000, 1000);
    // 960 is the right limit, the same as a full tilt gives.
    await(() -> s.playerX == 960);
    host.release(1000, 1000);
    int x = s.playerX;
    host.waitFor(100);
    // Once released, playerX must stay where it is.
    assertEquals(x, s.playerX);
  }

  @Test
  public void tiltPlacesTheBubbleAcrossTheWidth() {
    GameScreen s = startRound();
    host.tilt(1.5f);
    // The tilt is applied within one settle. 1.5 gives 210, x grows as the tilt falls, and ±9
    // clamp to 960 and 0.
    assertEquals(210, s.playerX);
    host.tilt(-9f);
    assertEquals(960, s.playerX);
    host.tilt(9f);
    assertEquals(0, s.playerX);
  }

  @Test
  public void soundButtonMutesAndUnmutesAndTheChoiceIsKept() {
    GameScreen s = startRound();
    // Along the top row, x 90 pauses and x 240 is the sound button.
    host.tap(240, 90);
    assertTrue(MyActivity.game.sounds.muted);
    assertEquals("sound_mute_btn.png", s.soundButton.imageKey);
    assertTrue(prefs().getBoolean("game_sound_pref", false));

    host.restart();
    // Mute is restored at launch, before any round starts.
    assertTrue(MyActivity.game.sounds.muted);
    GameScreen again = startRound();
    assertEquals("sound_mute_btn.png", again.soundButton.imageKey);
    host.tap(240, 90);
    assertFalse(MyActivity.game.sounds.muted);
    assertEquals("sound_btn.png", again.soundButton.imageKey);
    // Reading with a default of true shows that false was stored, not merely absent.
    assertFalse(prefs().getBoolean("game_sound_pref", true));
  }

  @Test
  public void pausePanelShowsScoreSpeedoAndRank() {
    GameScreen s = startRound();
    pauseRound(s);
    assertTrue(s.paused);
    assertTrue(((Actor) s.menuButtons.get("Resume")).visible);
    GameOverPanel panel = s.scoreView;
    // With no score yet the rank is noob, novice is next at 10 dodges, and sharing is offered only
    // after game over.
    assertEquals("0", panel.scoreText);
    assertEquals("1x Speedo", panel.speedoText);
    assertEquals("10 dodges", panel.nextRankText);
    assertSame(Game.images.get("achi_noob.png"), panel.currentRankIcon.image);
    assertSame(Game.images.get("achi_novice.png"), panel.nextRankIcon.image);
    assertFalse(panel.shareButton.visible);
  }

  @Test
  public void pausePanelResumesRestartsChangesControlAndExits() {
    GameScreen s = startRound();
    pauseRound(s);
    // The pause buttons are 200 pixels apart: 950 resume, 1150 restart, 1350 control and 1550
    // exit.
    host.tap(540, 950);
    assertFalse(s.paused);

    pauseRound(s);
    // Setting the score by hand shows that restart zeroes it.
    s.score = 3;
    host.tap(540, 1150);
    assertEquals(0, s.score);
    assertFalse(s.paused);

    pauseRound(s);
    host.tap(540, 1350);
    assertTrue(s.showingControls);
    host.tap(540, 1000);
    await(() -> !s.showingControls);

    host.tap(540, 1550);
    // Exit returns to the menu, screen 1, clears started and leaves the control page up for the
    // next start.
    await(() -> menu().visible && !s.visible);
    assertEquals(1, MyActivity.game.currentScreen);
    assertFalse(s.started);
    assertTrue(s.showingControls);
  }

  @Test
  public void gameOverShowsThePanelStoresRecordsAndReportsToTheLeaderboard() {
    String board = host.activity.getString(R.string.leaderboard_bubble_dodge_leaderboard);
    h.a(host.activity.c(), board, 7);
    long top = Long.parseLong(h.b(host.activity.c(), board).c().d());
    // Stored bests are set before the round, so the panel's bests must come from storage.
    prefs().edit().putInt("bubble_highscore", 42).putInt("bubble_highspeed", 5).commit();
    GameScreen s = startRound();
    await(() -> s.gameOver);
    assertTrue(s.paused);
    // At game over the player shows bub_b1.png and the panel is still hidden; it appears after
    // sound 1 and settles at x 30.
    assertEquals("bub_b1.png", s.player.imageKey);
    assertFalse(s.scoreView.visible);
    await(() -> host.played(1) == 1);
    await(() -> s.scoreView.visible && s.scoreView.localX == 30);
    // Unlike the pause panel, the game-over panel hides Resume and shows Share.
    assertFalse(((Actor) s.menuButtons.get("Resume")).visible);
    assertTrue(s.scoreView.shareButton.visible);
    assertEquals(42, s.scoreView.bestDodges);
    assertEquals(5, s.scoreView.bestSpeedo);
    assertEquals(top, host.activity.topScore);
    assertEquals("42", h.b(host.activity.c(), board).c().d());
    List<String> unlocked = g.a(host.activity.c()).getStringArrayListExtra("unlocked");
    assertTrue(unlocked.contains(host.activity.getString(R.string.achievement_noob)));
    assertTrue(unlocked.contains(host.activity.getString(R.string.achievement_novice_dodger)));
    assertTrue(unlocked.contains(host.activity.getString(R.string.achievement_5_speedo)));
  }

  @Test
  public void shareScoreSavesAJpegAndOpensAChooser() throws Exception {
    GameScreen s = startRound();
    await(() -> s.gameOver);
    await(() -> s.scoreView.visible && s.scoreView.localX == 30);
    // y 870 is the share button on the settled panel.
    host.tap(540, 870);
    assertEquals("Please wait...", ShadowToast.getTextOfLatestToast());
    // Request code -1 is what startActivity passes, so the chooser was started without waiting for
    // a result.
    Intent chooser = started(-1);
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, share.getAction());
    File file = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
    // Saved in a bubbleDodge folder under a numbered name.
    assertTrue(file.getPath(), file.getPath().matches(".*/bubbleDodge/screenshot_\\d+\\.jpg"));
    byte[] jpeg = Files.readAllBytes(file.toPath());
    // A JPEG begins with the bytes FF D8.
    assertEquals((byte) 0xFF, jpeg[0]);
    assertEquals((byte) 0xD8, jpeg[1]);
    // One decoded pixel is checked against a grey with the same tolerance as the frame checks.
    assertColour(Color.rgb(158, 158, 158), BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(730, 400));

    host.setSdCard(false);
    host.tap(540, 870);
    assertEquals("You don't have an SD card?", ShadowToast.getTextOfLatestToast());
    // Without a mounted card, only the toast appears and no chooser starts.
    assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
  }

  @Test
  public void leaderboardButtonNeedsTheNetworkAndSignsInFirst() {
    menuIn();
    host.setOnline(false);
    // y 860 is the leaderboard button; while offline a tap only shows a toast.
    host.tap(540, 860);
    assertEquals("Please turn on your Internet connection before viewing the Leaderboard on Google Play",
        ShadowToast.getTextOfLatestToast());
    host.setOnline(true);
    host.tap(540, 860);
    assertEquals(h.SHOW_LEADERBOARD, started(12345).getAction());

    host.restart();
    assertFalse(host.activity.d());
    menuIn();
    host.tap(540, 860);
    assertTrue(host.activity.d());
    // After a restart, the first tap starts no intent.
    assertNull(shadowOf(host.activity).getNextStartedActivityForResult());
  }

  @Test
  public void achievementsButtonOpensTheAchievementsOnline() {
    menuIn();
    // y 1080 is achievements; while online it starts at once with code 12346.
    host.tap(540, 1080);
    assertEquals(g.SHOW_ACHIEVEMENTS, started(12346).getAction());
    host.setOnline(false);
    host.tap(540, 1080);
    assertEquals("Please turn on your Internet connection before viewing your Achievements on Google Play",
        ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void moreAppsAndRateMeOpenTheStore() {
    menuIn();
    // y 1300 is more apps and 1520 is rate me; both are plain starts, hence -1.
    host.tap(540, 1300);
    assertEquals("market://search?q=pub:SampleStudio", started(-1).getDataString());
    host.tap(540, 1520);
    assertEquals("market://details?id=com.garmenia.games.bubbledodge", started(-1).getDataString());
  }

  @Test
  public void backPausesTheRoundAndLeavesFromTheMenu() {
    GameScreen s = startRound();
    host.back();
    // Back during a round pauses it rather than finishing the activity.
    assertTrue(s.paused);
    assertFalse(host.activity.isFinishing());
    await(() -> s.menuShown);
    host.tap(540, 1550);
    await(() -> MyActivity.game.currentScreen == 1);
    // From the menu, back finishes the activity.
    host.back();
    assertTrue(host.activity.isFinishing());
  }

  @Test
  public void lifecycleDrivesTheLoopTheSignInAndItsCallbacks() {
    GameView view = MyActivity.game.view;
    Thread loop = view.thread;
    host.pause();
    // Pausing ends the loop thread and pauses the round.
    assertFalse(loop.isAlive());
    assertTrue(screen().paused);
    host.resume();
    // Resuming starts a new thread object, not the old one.
    assertTrue(view.thread.isAlive() && view.thread != loop);
    // A failed lock must not end the loop.
    host.loseSurface();
    assertTrue(view.thread.isAlive());

    host.controller.pause().stop();
    assertFalse(host.activity.d());
    host.controller.start().resume();
    assertTrue(host.activity.d());

    host.activity.onActivityResult(com.google.b.a.a.b.RC_SIGN_IN, Activity.RESULT_CANCELED, null);
    // A canceled sign-in result leaves the activity paused, and an OK result clears it.
    assertTrue(host.activity.paused);
    host.activity.onActivityResult(com.google.b.a.a.b.RC_SIGN_IN, Activity.RESULT_OK, null);
    assertFalse(host.activity.paused);
  }

  @Test
  public void bannerIsHiddenOnlyWhileARoundRuns() {
    // The banner shows in the menu, hides during play, shows on pause, hides again on resume at y
    // 950, and returns after game over, which comes later and so is awaited.
    assertTrue(host.bannerShown());
    GameScreen s = startRound();
    assertFalse(host.bannerShown());
    pauseRound(s);
    assertTrue(host.bannerShown());
    host.tap(540, 950);
    assertFalse(host.bannerShown());
    await(() -> s.gameOver);
    await(host::bannerShown);
  }
}
