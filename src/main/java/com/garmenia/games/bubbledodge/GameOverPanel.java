/*
 * Shows a run's score panel: it turns the run's and the stored best dodge and speedo counts into
 * text, rank icons and public rank thresholds, then paints them at offsets in design units scaled
 * by pixelScale. setScores must run before the first drawSprite, since the score texts and icon
 * images it fills are read there. setGameOver switches the best-score lines and the share button
 * on or off. The shareButton and both rank icons must be assigned before any of these calls, as
 * they are used without a null check.
 */
package com.garmenia.games.bubbledodge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garmenia.sprite.Actor;

import java.util.HashMap;

public final class GameOverPanel extends Actor {

    public GameOverPanel(int x, int y, String key, Actor parent)
    {
        super(x, y, key, parent, null, 0);

    }
    public final int scaled(float f)
    {
        // Rounds to the nearest pixel at pixelScale, but any result of 0 becomes 1 or -1, so a small
        // offset never vanishes. With pixelScale 1.0, 0.4 gives 1; with pixelScale 0.5, 540 gives 270.
        int i = (int)Math.round(f * pixelScale);
        if(i == 0)
            if(f > 0.0F)
                i = 1;
            else
                i = -1;
        return i;
    }

    public final void setScores(int dodges, int highDodges, int speedo, int highSpeedo)
    {
        // Each best is the larger of this run's value and the stored high, so a new record shows
        // at once.
        if(dodges > highDodges)
            bestDodges = dodges;
        else
            bestDodges = highDodges;
        if(speedo > highSpeedo)
            bestSpeedo = speedo;
        else
            bestSpeedo = highSpeedo;
        Object[][] rank = lookupRank(dodges, speedo);
        Object[][] bestRank = lookupRank(bestDodges, bestSpeedo);
        scoreText = String.valueOf(dodges);
        speedoText = speedo + "x Speedo";
        bestDodgesText = "- " + bestDodges + " Dodges";
        bestSpeedoText = "- " + bestSpeedo + "x Speedo";
        // Index 0 of the first row holds the dodge rank. It selects a row of achievementLevels,
        // whose column 1 is the key into bitmapCache.
        int rankIndex = ((Integer)rank[0][0]).intValue();
        int bestRankIndex = ((Integer)bestRank[0][0]).intValue();
        currentRankIcon.image = (Bitmap)bitmapCache.get(GameConstants.achievementLevels[rankIndex][1]);
        int nextRankIndex = -1;
        // The next rank follows the best rank, not this run's. With 75 dodges this run and a high
        // of 40, the best rank is 2, so rank 3 is shown. At the last rank, the index stays -1, the
        // icon is null and drawSprite skips the whole next-rank block.
        if(bestRankIndex + 1 < GameConstants.achievementLevels.length)
            nextRankIndex = bestRankIndex + 1;
        nextRankIcon.image = nextRankIndex != -1 ? (Bitmap)bitmapCache.get(GameConstants.achievementLevels[nextRankIndex][1]) : null;
        if(nextRankIndex == -1)
            nextRankText = "";
        else
            nextRankText = GameConstants.achievementLevels[nextRankIndex][3] + " dodges";
        currentRankDodges = ((Integer)GameConstants.achievementLevels[rankIndex][2]).intValue();
        // A null speedo row means speedo was under 3, which is stored as -1.
        if(rank[1] == null)
            currentRankSpeedo = -1;
        else
            currentRankSpeedo = ((Integer)rank[1][1]).intValue();
        bestRankDodges = ((Integer)GameConstants.achievementLevels[bestRankIndex][2]).intValue();
        if(bestRank[1] != null)
            bestRankSpeedo = ((Integer)bestRank[1][1]).intValue();
        else
            bestRankSpeedo = -1;
    }

    /**
     * The share button is shown only while the game is over.
     */
    public final void setGameOver(boolean flag)
    {
        gameOver = flag;
        shareButton.visible = flag;
    }

    @Override
    public final void drawSprite(Canvas canvas)
    {
        super.drawSprite(canvas);
        currentRankIcon.drawSprite(canvas);
        // The null image set by setScores at the top rank hides both the icon and its two text
        // lines.
        if(nextRankIcon.image != null)
        {
            nextRankIcon.drawSprite(canvas);
            canvas.drawText("Next Rank at", x + scaled(540F), y + scaled(750F), labelPaint);
            canvas.drawText(nextRankText, x + scaled(540F), y + scaled(800F), labelPaint);
        }
        canvas.drawText("Current Score:", x, y + scaled(270F), labelPaint);
        canvas.drawText(scoreText, x, y + scaled(450F), scorePaint);
        canvas.drawText(speedoText, x, y + scaled(500F), labelPaint);
        // While gameOver is false, only the rank icons and the current score lines are drawn.
        if(gameOver)
        {
            canvas.drawText(gameOverText, x, y + scaled(220F), gameOverPaint);
            canvas.drawText("Your Best Score: ", x, y + scaled(600F), labelPaint);
            canvas.drawText(bestDodgesText, x, y + scaled(640F), labelPaint);
            canvas.drawText(bestSpeedoText, x, y + scaled(680F), labelPaint);
            shareButton.drawSprite(canvas);
        }
    }

    @Override
    public final void update()
    {
        super.update();
        // Advances the share button and both rank icons after the panel itself.
        shareButton.update();
        currentRankIcon.update();
        nextRankIcon.update();
    }

    // Returns {{dodge rank index}, speedo achievement row or null}
    private static Object[][] lookupRank(int dodges, int speedo)
    {
        int rank;
        int speedoRow;
        // Dodge bands are 0 to 9, 10 to 49, 50 to 99, 100 to 499, 500 to 999 and 1000 or more,
        // giving ranks 0 to 5. For example, 500 gives 4.
        if(dodges < 10)
            rank = 0;
        else
        if(dodges >= 10 && dodges < 50)
            rank = 1;
        else
        if(dodges >= 50 && dodges < 100)
            rank = 2;
        else
        if(dodges >= 100 && dodges < 500)
            rank = 3;
        else
        if(dodges >= 500 && dodges < 1000)
            rank = 4;
        else
            rank = 5;
        // Speedo bands are 3 to 4, 5 to 6, 7 to 8, 9, and 10 or more, giving rows 0 to 4. Anything
        // under 3 gives -1. For example, 9 gives row 3.
        if(speedo >= 3 && speedo < 5)
            speedoRow = 0;
        else
        if(speedo >= 5 && speedo < 7)
            speedoRow = 1;
        else
        if(speedo >= 7 && speedo < 9)
            speedoRow = 2;
        else
        if(speedo >= 9 && speedo < 10)
            speedoRow = 3;
        else
        if(speedo >= 10)
            speedoRow = 4;
        else
            speedoRow = -1;
        Object[] speedoAchievement = speedoRow == -1 ? null : GameConstants.speedoAchievements[speedoRow];
        return new Object[][] {{rank}, speedoAchievement};
    }
    /**
     * Keyed by column 1 of achievementLevels. A missing key leaves that rank icon's image null.
     */
    HashMap bitmapCache = new HashMap<>();
    String gameOverText = "GameOver!";
    /**
     * The factor scaled() applies to every design-unit offset in drawSprite.
     */
    double pixelScale = 1.0;
    // The share button's x less 200, in design units from the panel's left: it centres the button on the screen.
    int showLine = 310;
    int delay = 30;
    boolean gameOver = false;
    Paint scorePaint = new Paint();
    Paint gameOverPaint = new Paint();
    Paint labelPaint = new Paint();
    String scoreText;
    String speedoText;
    String bestDodgesText;
    String bestSpeedoText;
    String nextRankText;
    public int bestDodges;
    public int bestSpeedo;
    Actor shareButton;
    Actor currentRankIcon;
    public int currentRankDodges;
    /**
     * Set to -1 when this run reached no speedo achievement. bestRankSpeedo follows the same rule.
     */
    public int currentRankSpeedo;
    public int bestRankDodges;
    public int bestRankSpeedo;
    Actor nextRankIcon;
}
