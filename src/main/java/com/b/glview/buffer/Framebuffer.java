/*
 * Owns one GL framebuffer name, generated in the constructor, so it must be created with a current
 * GL context. The attach methods act on whichever framebuffer is bound, so call bind first. unbind
 * returns drawing to the default framebuffer, and delete frees the name.
 */
package com.b.glview.buffer;

import android.opengl.GLES20;

public class Framebuffer {
    private int[] handle = new int[1];

    public Framebuffer() {
        GLES20.glGenFramebuffers(1, handle, 0);
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, handle[0]);
    }

    /**
     * textureType is passed as the texture name, attached from mip level 0 of a 2D texture.
     */
    public void attachTexture(int attachmentType, int textureType) {
        GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER,
                attachmentType,
                GLES20.GL_TEXTURE_2D, textureType, 0
        );
    }

    /**
     * renderbufferType is passed as the renderbuffer name, such as Renderbuffer.getHandle().
     */
    public void attachRenderbuffer(int attachmentType, int renderbufferType) {
        GLES20.glFramebufferRenderbuffer(
                GLES20.GL_FRAMEBUFFER,
                attachmentType,
                GLES20.GL_RENDERBUFFER,
                renderbufferType
        );
    }

    public void unbind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    public void delete() {
        GLES20.glDeleteFramebuffers(1, handle, 0);
    }
}
