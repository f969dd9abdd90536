/*
 * Checks game rules on the objects themselves. The first test uses a GameOverPanel built without
 * the activity to check rank lookup. The others use a launched host to check spike rows after a
 * reset, the limits on speed bubbles, and stored records. catchBubble moves a bubble onto the
 * player and waits for its sound, which shows that the game loop handled the catch.
 */
package com.garmenia.games.bubbledodge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.garmenia.sprite.Actor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the jobs rest on: ranks, gaps and spike pieces, speed bounds and records. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest extends HostedGame {

  /**
   * One-pixel bitmaps are cached under every level's image key, and two bare icons are attached,
   * so setScores can set icons without any loaded images.
   */
  static GameOverPanel panel() {
    GameOverPanel panel = new GameOverPanel(0, 0, "panel", null);
    for (Object[] level : GameConstants.achievementLevels) {
      panel.bitmapCache.put(level[1], Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
    }
    panel.currentRankIcon = new Actor(0, 0, "current", panel, null, 0);
    panel.nextRankIcon = new Actor(0, 0, "next", panel, null, 0);
    return panel;
  }

  @Test
  public void setScoresRanksTheRoundAndTheBestAtTheirThresholds() {
    GameOverPanel panel = panel();
    // Each pair is a dodge count and the expected level index, tried at each threshold and just
    // below it. For example, 49 still gives level 1 and 50 gives level 2.
    int[][] dodges = {{9, 0}, {10, 1}, {49, 1}, {50, 2}, {99, 2}, {100, 3}, {499, 3}, {500, 4}, {999, 4}, {1000, 5}};
    for (int[] row : dodges) {
      // The arguments are the round's dodges, the best dodges, the round's speed and the best
      // speed.
      panel.setScores(row[0], 0, 1, 1);
      assertEquals(row[0] + " dodges", GameConstants.achievementLevels[row[1]][2], panel.currentRankDodges);
      assertSame(panel.bitmapCache.get(GameConstants.achievementLevels[row[1]][1]), panel.currentRankIcon.image);
    }
    // Speed 2 has no rank (-1). Ranks start at 3, step up every two speeds to 9, and 10 reaches
    // index 4.
    int[][] speedos = {{2, -1}, {3, 0}, {4, 0}, {5, 1}, {6, 1}, {7, 2}, {8, 2}, {9, 3}, {10, 4}};
    for (int[] row : speedos) {
      panel.setScores(0, 0, row[0], 1);
      int expected = row[1] == -1 ? -1 : (Integer) GameConstants.speedoAchievements[row[1]][1];
      assertEquals(row[0] + "x speedo", expected, panel.currentRankSpeedo);
    }

    // With a round of 12 dodges and a best of 60, the current rank is novice and the best is
    // veteran. The next rank follows the best: 60 is in the 50 level, so the next is the 100 one.
    panel.setScores(12, 60, 2, 9);
    assertEquals(60, panel.bestDodges);
    assertEquals(9, panel.bestSpeedo);
    assertEquals(R.string.achievement_novice_dodger, panel.currentRankDodges);
    assertEquals(R.string.achievement_veteran_dodger, panel.bestRankDodges);
    assertEquals(R.string.achievement_9_speedo, panel.bestRankSpeedo);
    assertEquals("100 dodges", panel.nextRankText);
    assertSame(panel.bitmapCache.get("achi_professional.png"), panel.nextRankIcon.image);

    // At 1000 dodges the top level is reached, so there is no next icon or text; a best speed of 1
    // has no speed rank.
    panel.setScores(1000, 0, 1, 1);
    assertNull(panel.nextRankIcon.image);
    assertEquals("", panel.nextRankText);
    assertEquals(-1, panel.bestRankSpeedo);
  }

  @Test
  public void newGapsMoveAndSpikeRunsGetTheirPieces() {
    host = new Host();
    GameScreen s = screen();
    int previous = -1;
    for (int round = 0; round < 20; round++) {
      s.resetGame();
      for (Actor[] row : s.spikeRows) {
        int gap = -1;
        // A shown cell's piece depends only on whether its neighbours are shown. For example,
        // cells 2 and 3 shown alone give spk_l then spk_r.
        for (int cell = 0; cell < 6; cell++) {
          boolean shown = !row[cell].imageKey.isEmpty();
          boolean left = cell > 0 && !row[cell - 1].imageKey.isEmpty();
          boolean right = cell < 5 && !row[cell + 1].imageKey.isEmpty();
          String piece = !shown ? "" : left ? (right ? "spk_m.png" : "spk_r.png") : (right ? "spk_l.png" : "spk_solo.png");
          assertEquals(piece, row[cell].imageKey);
          if (!shown && gap == -1) {
            gap = cell;
          }
        }
        // The first empty cell is the row's gap, and it must differ from the gap of the row
        // checked before, across rows and across resets.
        assertNotEquals(previous, gap);
        previous = gap;
      }
    }
  }

  void catchBubble(GameScreen s, Actor bubble, int sound) {
    int played = host.played(sound);
    // With the bubble on the player's spot, the loop's next frame catches it; a rise of one in
    // that sound's count shows it was handled.
    bubble.localX = s.player.localX;
    bubble.localY = s.player.localY;
    bubble.visible = true;
    await(() -> host.played(sound) == played + 1);
  }

  @Test
  public void speedBubblesChangeSpeedWithinOneToTen() {
    host = new Host();
    GameScreen s = startRound();
    // At the top speed a speed-up bubble keeps 10 but still shows its text; at speed 1 a
    // speed-down bubble keeps 1.
    s.speed = 10;
    catchBubble(s, s.speedUpBubble, 4);
    assertEquals(10, s.speed);
    assertEquals("+1x Speedo", text(s.collectText));
    catchBubble(s, s.speedDownBubble, 5);
    assertEquals(9, s.speed);
    assertEquals("-1x Speedo", text(s.collectText));
    s.speed = 1;
    catchBubble(s, s.speedDownBubble, 5);
    assertEquals(1, s.speed);
    assertEquals("Score: 0, Speed: 1", text(s.scoreText));
    await(() -> !s.collectText.visible);
  }

  @Test
  public void recordsKeepTheLargerOfTheStoredAndTheRound() {
    host = new Host();
    prefs().edit().putInt("bubble_highspeed", 5).commit();
    GameScreen s = startRound();
    // With no input the round ends by itself. The score may rise meanwhile, so the stored best is
    // compared with the final score, while the stored speed 5 outranks this round's.
    s.score = 12;
    await(() -> s.gameOver && s.scoreView.visible);
    assertTrue(s.score >= 12);
    assertEquals(s.score, prefs().getInt("bubble_highscore", 0));
    assertEquals(5, prefs().getInt("bubble_highspeed", 0));
    assertEquals(s.score, s.scoreView.bestDodges);
    assertEquals(5, s.scoreView.bestSpeedo);
  }
}
