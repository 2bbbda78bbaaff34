/*
 * Holds one 2D texture name that TextureLoader creates from raw pixels, a drawable resource or a
 * Bitmap. The two-argument Bitmap form uses clamp-to-edge wrapping. Each constructor uploads at
 * once, so it needs a current GL context, and a failed load leaves the name 0. bind selects
 * texture unit GL_TEXTURE0 + location, so location is the unit index a sampler uniform would be
 * set to.
 */
package com.b.glview.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.Buffer;

public class Texture {
    private int[] handle = new int[1];

    public Texture(int wrapType, int filterType, int level, int format, int width, int height, int border, int type, int pixelType, Buffer pixels) {
        handle[0] = TextureLoader.loadFromBuffer(wrapType, filterType, level, format, width, height, border, type, pixelType, pixels);
    }

    public Texture(Context context, int resourceId, int wrapType, int scaleType, BitmapFactory.Options options) {
        handle[0] = TextureLoader.loadFromResource(context, resourceId, wrapType, scaleType, options);
    }

    public Texture(Bitmap bitmap, int scaleType) {
        handle[0] = TextureLoader.loadFromBitmap(bitmap, GLES20.GL_CLAMP_TO_EDGE, scaleType);
    }

    public Texture(Bitmap bitmap, int wrapType, int scaleType) {
        handle[0] = TextureLoader.loadFromBitmap(bitmap, wrapType, scaleType);
    }

    public void bind(int location) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + location);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
    }

    public void delete() {
        GLES20.glDeleteTextures(1, handle, 0);
    }

    public int getHandle() {
        return handle[0];
    }
}
