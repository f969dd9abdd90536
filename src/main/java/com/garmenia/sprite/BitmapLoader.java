/*
 * Loads images from the app's assets and resizes them by imageRatio. loadScaledBitmap decodes
 * twice from one stream: first only the bounds, to work out the target size, then the pixels at
 * the configured sample size. The decoded pixels are then stretched to that target. On an
 * IOException the stack trace is printed and null is returned.
 */
package com.garmenia.sprite;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class BitmapLoader {
  private AssetManager assets;
  private int sampleSize = 1;
  public double imageRatio;
  public double ratioY, minRatio;
  public double maxRatio;
  Context context;
                           
  public BitmapLoader(Context context, int sampleSize, double imageRatio, double ratioY, double minRatio, double maxRatio) {
    this.sampleSize = sampleSize;
    this.imageRatio = imageRatio;
    this.ratioY = ratioY;
    this.minRatio = minRatio;
    this.maxRatio = maxRatio;
    this.context = context;
    this.assets = context.getAssets();
  }

  public final Bitmap loadScaledBitmap(String resDir, String name) {
    Bitmap bmp = null;
    try {
      InputStream ims = assets.open(resDir + name);
      // first pass only reads the image bounds
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inJustDecodeBounds = true;
      BitmapFactory.decodeStream(ims, null, opts);

      try {
        // The second decode reads the same stream, so it is rewound here; a failure to rewind is
        // ignored.
        ims.reset();
      } catch (Exception e) {
      }

      // The target size is the original size times imageRatio, truncated, e.g. 400x200 at 0.5
      // gives 200x100, whatever sampleSize did to the decoded bitmap.
      int newWidth = (int) (opts.outWidth * imageRatio);
      int newHeight = (int) (opts.outHeight * imageRatio);

      opts.inSampleSize = sampleSize;
      opts.inJustDecodeBounds = false;
      Bitmap orig = BitmapFactory.decodeStream(ims, null, opts);
      bmp = Bitmap.createScaledBitmap(orig, newWidth, newHeight, false);
      ims.close();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return bmp;
  }
}
