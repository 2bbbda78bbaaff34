/*
 * Wraps a native art-pack library: open() stores a handle returned by the native side, each getter
 * passes that handle to a static native method, and close() releases it. Call open() before any
 * other method. Outline and texture arrive as encoded image bytes, which decodeBitmap turns into
 * Bitmaps, optionally downsampled towards power-of-two target sizes. Colour data, hit tests and
 * masks are returned as native results or written into buffers the caller supplies. Each call is
 * bracketed by nowNanos() and logTiming().
 */
package com.norsalix.game.colorfy;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;

public class ArtCoreData {

    static {
        // Runs once when the class is initialized, so the native methods can be resolved before
        // any instance exists.
        System.loadLibrary("artcore-lib");
    }

    /**
     * Zero until open() runs; passed to every native call.
     */
    private long nativeHandle;
    private String packPath;

    public ArtCoreData(String packPath) {
        this.packPath = packPath;
    }

    private long nowNanos() {
        return System.nanoTime();
    }

    private void logTiming(String label, long startNanos) {
        System.nanoTime();
    }

    public void open() {
        long start = nowNanos();
        nativeHandle = openArtPack(this.packPath);
        logTiming("openArtPack", start);
    }

    public void close() {
        long start = nowNanos();
        closeArtPack(nativeHandle);
        logTiming("closeArtPack", start);
    }

    public Bitmap getOutlineBitmap() {
        long start = nowNanos();
        byte[] data = getArtPackOutline(nativeHandle);
        logTiming("getArtPackOutline", start);
        return decodeBitmap(data, -1, -1, Config.ARGB_8888);
    }

    public Bitmap getScaledOutlineBitmap(int targetW, int targetH, Config inPreferredConfig) {
        // Example: 512×256 passes; 500×256 throws before any native work is done.
        if (!isPowerOfTwo(targetW) || !isPowerOfTwo(targetH)) {
            throw new RuntimeException("the param targetW and targetH should be power of 2");
        }
        long start = nowNanos();
        byte[] data = getArtPackOutline(nativeHandle);
        logTiming("getArtPackOutline", start);
        return decodeBitmap(data, targetW, targetH, inPreferredConfig);
    }

    public Bitmap getTextureBitmap() {
        long start = nowNanos();
        byte[] data = getArtPackTexture(nativeHandle);
        logTiming("getArtPackTexture", start);
        return decodeBitmap(data, -1, -1, Config.ARGB_8888);
    }

    public Bitmap getScaledTextureBitmap(int targetW, int targetH, Config inPreferredConfig) {
        if (!isPowerOfTwo(targetW) || !isPowerOfTwo(targetH)) {
            throw new RuntimeException("the param targetW and targetH should be power of 2");
        }
        long start = nowNanos();
        byte[] data = getArtPackTexture(nativeHandle);
        logTiming("getArtPackTexture", start);
        return decodeBitmap(data, targetW, targetH, inPreferredConfig);
    }

    // -1 for both target sizes decodes at full size; otherwise downsamples by the smaller ratio.
    private Bitmap decodeBitmap(byte[] data, int targetW, int targetH, Config inPreferredConfig) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = inPreferredConfig;
        options.inPurgeable = true;
        if (targetW != -1 && targetH != -1) {
            // This first pass fills only outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int originalW = options.outWidth;
            int originalH = options.outHeight;
            // The smaller of the two ratios keeps both sides at or above their targets. Example: a
            // 2048×1024 image with a 512×512 target gives min(4, 2) = 2. An image smaller than the
            // target on either side gives 0.
            int sample = Math.min((int) (originalW / targetW), (int) (originalH / targetH));
            // Without this reset, the second decode would again return only bounds and no Bitmap.
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public int[] getColors() {
        long start = nowNanos();
        int[] colors = getArtPackColors(nativeHandle);
        logTiming("getArtPackColors", start);
        return colors;
    }

    public int[] getColorInfo() {
        long start = nowNanos();
        int[] info = getArtPackColorInfo(nativeHandle);
        logTiming("getArtPackColorInfo", start);
        return info;
    }

    /**
     * viewPointCount is passed alongside viewPoints, so the native side can use fewer points than
     * the array holds.
     */
    public int hitTestColor(int viewW, int viewH, int insetX, int insetY, short[] viewPoints, int viewPointCount) {
        long start = nowNanos();
        int color = hitTestArtPackColor(nativeHandle, viewW, viewH, insetX, insetY, viewPoints, viewPointCount);
        logTiming("hitTestArtPackColor", start);
        return color;
    }

    /**
     * Fills the caller's buffer in place and passes the native boolean result through unchanged.
     */
    public boolean getColorMasks(byte[] targetMaskBuffer) {
        long start = nowNanos();
        boolean result = getArtPackColorMasks(nativeHandle, targetMaskBuffer);
        logTiming("getArtPackColorMasks", start);
        return result;
    }

    public boolean getPieceMasks(short[] pieceIds, int pieceCount, byte[] maskBuffer) {
        long start = nowNanos();
        boolean result = getArtPackPieceMasks(nativeHandle, pieceIds, pieceCount, maskBuffer);
        logTiming("getArtPackPieceMasks", start);
        return result;
    }

    private boolean isPowerOfTwo(int x) {
        // x & (x - 1) clears the lowest set bit, so the result is zero only when at most one bit
        // is set. Example: 8 & 7 = 0 passes, 6 & 5 = 4 fails. Integer.MIN_VALUE, the lone sign
        // bit, also passes.
        return x != 0 && (x & (x - 1)) == 0;
    }

    /**
     * These are static and take the handle explicitly, so Java keeps no native state beyond
     * nativeHandle.
     */
    private static native long openArtPack(String packPath);

    private static native void closeArtPack(long artPackHandle);

    private static native byte[] getArtPackOutline(long artPackHandle);

    private static native byte[] getArtPackTexture(long artPackHandle);

    private static native int[] getArtPackColors(long artPackHandle);

    private static native int[] getArtPackColorInfo(long artPackHandle);

    private static native int hitTestArtPackColor(long artPackHandle, int viewW, int viewH, int insetX, int insetY,
            short[] viewPoints, int viewPointCount);

    private static native boolean getArtPackColorMasks(long artPackHandle, byte[] targetMaskBuffer);

    private static native boolean getArtPackPieceMasks(
            long artPackHandle, short[] pieceIds, int pieceCount, byte[] maskBuffer);
}
