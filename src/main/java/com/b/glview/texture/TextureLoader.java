/*
 * Creates GL 2D textures and returns their names, or 0 when a bitmap is missing or GL could not
 * generate a name. Bitmaps are uploaded with GLUtils at level 0 in the bitmap's own format. Raw
 * buffers go through glTexImage2D with the caller's level, formats and size. Both paths bind the
 * new texture, set its parameters, upload, then unbind so later texture calls start with no
 * binding.
 */
package com.b.glview.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import java.nio.Buffer;

class TextureLoader {
    static int loadFromResource(Context context, int resourceId, int wrapType, int scaleType, BitmapFactory.Options options) {
        final Bitmap bitmap = BitmapFactory.decodeResource(
                context.getResources(),
                resourceId,
                options
        );

        // BitmapFactory returns null when the resource cannot be decoded.
        if (bitmap == null) {
            return 0;
        }

        int texture = uploadBitmap(bitmap, wrapType, scaleType);
        // Only the bitmap decoded here is recycled; loadFromBitmap leaves the caller's bitmap
        // alive.
        bitmap.recycle();

        return texture;
    }

    static int loadFromBitmap(Bitmap bitmap, int wrapType, int scaleType) {
        if (bitmap == null) {
            return 0;
        }

        int texture = uploadBitmap(bitmap, wrapType, scaleType);

        return texture;
    }

    static int loadFromBuffer(int wrapType, int filterType, int level, int format, int width, int height, int border, int type, int pixelType, Buffer pixels) {
        return uploadBuffer(wrapType, filterType, level, format, width, height, border, type, pixelType, pixels);
    }

    /**
     * Argument mapping to glTexImage2D: format becomes the internal format, type becomes the pixel
     * format and pixelType the data type. filterType sets both filters. Under ES 2, border must be
     * 0 and format must equal type. Null pixels reserve storage without data.
     */
    private static int uploadBuffer(int wrapType, int filterType, int level, int format, int width, int height, int border, int type, int pixelType, Buffer pixels) {
        final int handle[] = new int[1];

        GLES20.glGenTextures(1, handle, 0);

        if (handle[0] == 0) {
            return 0;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        setParameters(wrapType, filterType);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, level, format, width, height, border, type, pixelType, pixels);

        // Unbind texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return handle[0];
    }

    private static int uploadBitmap(Bitmap bitmap, int wrapType, int scaleType) {
        final int handle[] = new int[1];

        GLES20.glGenTextures(1, handle, 0);

        if (handle[0] == 0) {
            return 0;
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        setParameters(wrapType, scaleType);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);

        // Unbind texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        return handle[0];
    }

    /**
     * One wrap mode is used for both S and T, and one filter for both minification and
     * magnification. Pass a filter valid for both, such as GL_LINEAR or GL_NEAREST, because mipmap
     * filters are rejected for magnification.
     */
    private static void setParameters(int wrapType, int scaleType) {
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrapType);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrapType);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, scaleType);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, scaleType);
        GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
    }
}
