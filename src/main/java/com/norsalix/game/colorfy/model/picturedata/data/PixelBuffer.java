/*
 * Holds one image as four bytes per pixel in a byte array wrapped by a ByteBuffer, and copies it
 * into a single reused ARGB_8888 Bitmap under the lock. getBitmap copies only after markDirty;
 * otherwise it returns the last Bitmap, which is null before the first copy.
 */
package com.norsalix.game.colorfy.model.picturedata.data;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class PixelBuffer {
    private int width;
    private int height;
    private String name;
    private byte[] bytes;
    private ByteBuffer buffer = null;
    private boolean dirty = false;
    public Lock lock;
    Bitmap bitmap;

    PixelBuffer(int w, int h, String n) {
        // Four bytes per pixel, so 100 by 50 needs 20,000 bytes.
        bytes = new byte[w * h * 4];
        buffer = ByteBuffer.wrap(bytes);
        lock = new ReentrantLock();
        width = w;
        height = h;
        name = n;
        ((Buffer) buffer).position(0);
    }

    public String getName() {
        return name;
    }

    public void markDirty() {
        dirty = true;
    }

    /**
     * Rewinds the shared buffer on every call, so each caller starts at pixel 0.
     */
    public ByteBuffer getBuffer() {
        ((Buffer) buffer).position(0);
        return buffer;
    }

    public Bitmap getBitmap() {
        if (!dirty) {
            return bitmap;
        }
        dirty = false;
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        try {
            lock.lock();
            ((Buffer) buffer).position(0);
            bitmap.copyPixelsFromBuffer(buffer);
            return bitmap;
        } finally {
            lock.unlock();
        }
    }
}
