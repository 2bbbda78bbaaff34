/*
 * A Glide bitmap transformation that redraws an image in grayscale. Its equality, hash and disk
 * cache key are all fixed to the class name, so every instance is interchangeable in Glide's
 * caches.
 */
package com.norsalix.game.colorfy.framework.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class GrayscaleTransformation extends BitmapTransformation {
    private static final byte[] cacheKeyBytes = "com.norsalix.game.colorfy.framework.utils.GrayscaleTransformation"
            .getBytes(Charset.forName("UTF-8"));

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int height = toTransform.getHeight();
        int width = toTransform.getWidth();
        // The output takes its size from the source, not from outWidth and outHeight, and it is a
        // new ARGB_8888 bitmap rather than one taken from pool.
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // A saturation of 0 turns each pixel's color into a luminance-weighted gray, and alpha
        // passes through unchanged.
        cm.setSaturation(0);
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        c.drawBitmap(toTransform, 0, 0, paint);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // equals, hashCode and updateDiskCacheKey must stay consistent, because instances that
        // compare equal share the same cache entries.
        return obj instanceof GrayscaleTransformation;
    }

    @Override
    public int hashCode() {
        return "com.norsalix.game.colorfy.framework.utils.GrayscaleTransformation".hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(cacheKeyBytes);
    }
}
