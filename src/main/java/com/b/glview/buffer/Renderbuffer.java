/*
 * Allocates a renderbuffer's storage with the given format and size at construction, then unbinds
 * it. getHandle supplies the name for framebuffer attachment.
 */
package com.b.glview.buffer;

import android.opengl.GLES20;

public class Renderbuffer {
    private int[] handle = new int[1];

    public Renderbuffer(int format, int width, int height) {
        GLES20.glGenRenderbuffers(1, handle, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, handle[0]);
        GLES20.glRenderbufferStorage(
                GLES20.GL_RENDERBUFFER,
                format,
                width, height
        );
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, 0);
    }

    public int getHandle() {
        return handle[0];
    }

    public void delete() {
        GLES20.glDeleteRenderbuffers(1, handle, 0);
    }
}
