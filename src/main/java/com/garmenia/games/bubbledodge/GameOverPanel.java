package com.garmenia.games.bubbledodge;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.garmenia.sprite.Actor;

import java.util.HashMap;

public final class GameOverPanel extends Actor {

    public GameOverPanel(int i, int j, String s, Actor actor)
    {
        super(i, j, s, actor, null, 0);

    }
    public final int scaled(float f)
    {
        // Rounds to the nearest pixel at pixelScale, but any result of 0 becomes 1 or -1, so a small
        // offset never vanishes. With pixelScale 1.0, 0.4 gives 1; with pixelScale 0.5, 540 gives 270.
        int i = (int)Math.round((double)f * pixelScale);
        if(i == 0)
            if(f > 0.0F)
                i = 1;
            else
                i = -1;
        return i;
    }

    public final void setScores(int i, int j, int k, int l)
    {
        // The best values are the larger of each pair, so they never drop below the current game's
        // score.
        if(i > j)
            bestDodges = i;
        else
            bestDodges = j;
        if(k > l)
            bestSpeedo = k;
        else
            bestSpeedo = l;
        // The current rank comes from this game's scores, while the next rank and the best-rank
        // fields come from the best scores.
        Object aobj[][] = lookupRank(i, k);
        Object aobj1[][] = lookupRank(bestDodges, bestSpeedo);
        scoreText = String.valueOf(i);
        speedoText = (new StringBuilder()).append(k).append("x Speedo").toString();
        bestDodgesText = (new StringBuilder()).append("- ").append(bestDodges).append(" Dodges").toString();
        bestSpeedoText = (new StringBuilder()).append("- ").append(bestSpeedo).append("x Speedo").toString();
        int i1 = ((Integer)aobj[0][0]).intValue();
        currentRankIcon.image = (Bitmap)(Bitmap)bitmapCache.get(GameConstants.achievementLevels[i1][1]);
        int j1 = -1;
        // There is no next rank once the best rank is the last row of achievementLevels. The icon
        // is then null and drawSprite skips the "Next Rank" text.
        if(((Integer)aobj1[0][0]).intValue() + 1 < GameConstants.achievementLevels.length)
            j1 = ((Integer)aobj1[0][0]).intValue() + 1;
        nextRankIcon.image = j1 != -1 ? (Bitmap)(Bitmap)bitmapCache.get(GameConstants.achievementLevels[j1][1]) : null;
        String s;
        if(j1 == -1)
            s = "";
        else
            s = (new StringBuilder()).append(GameConstants.achievementLevels[j1][3]).append(" dodges").toString();
        nextRankText = s;
        currentRankDodges = ((Integer)GameConstants.achievementLevels[i1][2]).intValue();
        int k1;
        // A null speedo row (speedo below 3) is stored as -1.
        if(aobj[1] == null)
            k1 = -1;
        else
            k1 = ((Integer)aobj[1][1]).intValue();
        currentRankSpeedo = k1;
        bestRankDodges = ((Integer)GameConstants.achievementLevels[((Integer)aobj1[0][0]).intValue()][2]).intValue();
        int l1;
        if(aobj1[1] != null)
            l1 = ((Integer)aobj1[1][1]).intValue();
        else
            l1 = -1;
        bestRankSpeedo = l1;
    }

    /**
     * The replay button is shown only while the game is over.
     */
    public final void setGameOver(boolean flag)
    {
        gameOver = flag;
        replayButton.visible = flag;
    }

    @Override
    public final void drawSprite(Canvas canvas)
    {
        super.drawSprite(canvas);
        currentRankIcon.drawSprite(canvas);
        if(nextRankIcon.image != null)
        {
            nextRankIcon.drawSprite(canvas);
            canvas.drawText("Next Rank at", x + scaled(540F), y + scaled(750F), labelPaint);
            canvas.drawText(nextRankText, x + scaled(540F), y + scaled(800F), labelPaint);
        }
        canvas.drawText("Current Score:", x, y + scaled(270F), labelPaint);
        canvas.drawText(scoreText, x, y + scaled(450F), scorePaint);
        canvas.drawText(speedoText, x, y + scaled(500F), labelPaint);
        if(gameOver)
        {
            canvas.drawText(gameOverText, x, y + scaled(220F), gameOverPaint);
            canvas.drawText("Your Best Score: ", x, y + scaled(600F), labelPaint);
            canvas.drawText(bestDodgesText, x, y + scaled(640F), labelPaint);
            canvas.drawText(bestSpeedoText, x, y + scaled(680F), labelPaint);
            replayButton.drawSprite(canvas);
        }
    }

    @Override
    public final void update()
    {
        super.update();
        replayButton.update();
        currentRankIcon.update();
        nextRankIcon.update();
    }

    // Returns {{dodge rank index}, speedo achievement row or null}
    private static Object[][] lookupRank(int i, int j)
    {
        int k;
        int l;
        if(i < 10)
            k = 0;
        else
        if(i >= 10 && i < 50)
            k = 1;
        else
        if(i >= 50 && i < 100)
            k = 2;
        else
        if(i >= 100 && i < 500)
            k = 3;
        else
        if(i >= 500 && i < 1000)
            k = 4;
        else
            k = 5;
        if(j >= 3 && j < 5)
            l = 0;
        else
        if(j >= 5 && j < 7)
            l = 1;
        else
        if(j >= 7 && j < 9)
            l = 2;
        else
        if(j >= 9 && j < 10)
            l = 3;
        else
        if(j >= 10)
            l = 4;
        else
            l = -1;
        Object aobj[] = l == -1 ? null : GameConstants.speedoAchievements[l];
        Object aobj1[][] = new Object[2][];
        Object aobj2[] = new Object[1];
        aobj2[0] = Integer.valueOf(k);
        aobj1[0] = aobj2;
        aobj1[1] = aobj;
        return aobj1;
    }
    HashMap bitmapCache = new HashMap<>();
    String gameOverText = "GameOver!";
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
    Actor replayButton;
    Actor currentRankIcon;
    public int currentRankDodges;
    public int currentRankSpeedo;
    public int bestRankDodges;
    public int bestRankSpeedo;
    Actor nextRankIcon;
}
