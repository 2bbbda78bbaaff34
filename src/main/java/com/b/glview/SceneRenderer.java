/*
 * Implements the GLSurfaceView renderer callbacks and forwards each one to an optional
 * RenderListener after its own work. On creation it records the render thread. On resize it sets
 * the viewport, premultiplied-alpha blending and an aspect-corrected orthographic projection. On
 * each frame it clears to a near-white color. The viewport halves, shorter half-side, view center,
 * projection matrix, render thread and frame flag are static, so every instance shares them and
 * the last resize sets them.
 */
package com.b.glview;

import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SceneRenderer implements GLSurfaceView.Renderer {
    /**
     * 用于存储渲染控件宽度和高度的一半;
     */
    public static int halfWidth;
    public static int halfHeight;
    public static float halfExtent;

    public static Point viewCenter;
    /**
     * Starts as identity so it can be read before the first resize.
     */
    public static float[] projectionMatrix = new float[]{1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 1f};

    private RenderListener listener;
    public static Thread renderThread;
    /**
     * Set to true on the first drawn frame and never reset in this class.
     */
    public static boolean frameDrawn = false;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        renderThread = Thread.currentThread();
        if (listener != null) {
            listener.onSurfaceCreated2();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        updateViewport(width, height);

        GLES20.glEnable(GLES20.GL_BLEND);
        // Source colors are expected premultiplied by alpha; setting this here means it is
        // reapplied on every resize.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);

        if (listener != null) {
            listener.onSurfaceChanged2(width, height);
        }
    }

    /**
     * Maps the shorter side to -1..1 and the longer side to ±aspect, so a square stays square.
     * Example: 1080x1920 gives halfWidth 540, halfHeight 960, aspect 1920/1080≈1.78, halfExtent
     * 540, ortho x -1..1 and y -1.78..1.78. The halves use integer division, so a width of 1081
     * gives 540.
     */
    void updateViewport(int width, int height) {
        halfWidth = width / 2;
        halfHeight = height / 2;

        float aspect;

        if (width > height) {
            aspect = width / (float) height;
            halfExtent = height / 2f;
        } else {
            aspect = height / (float) width;
            halfExtent = width / 2f;
        }

        viewCenter = new Point(halfWidth, halfHeight);

        Matrix.setIdentityM(projectionMatrix, 0);

        if (width > height) {
            Matrix.orthoM(projectionMatrix, 0, -aspect, aspect, -1, 1, -1, 1);
        } else {
            Matrix.orthoM(projectionMatrix, 0, -1, 1, -aspect, aspect, -1, 1);
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        frameDrawn = true;
        // Clearing comes before the listener call, so the listener always draws over a fresh
        // buffer.
        GLES20.glClearColor(251 / 255f, 251 / 255f, 251 / 255f, 1.f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        if (listener != null) {
            listener.onDrawFrame2();
        }
    }

    /**
     * Set before the renderer is handed to GLSurfaceView, because the callbacks read it on the
     * render thread.
     */
    void setListener(RenderListener listener) {
        this.listener = listener;
    }

    public interface RenderListener {
        public void onSurfaceCreated2();

        public void onSurfaceChanged2(int width, int height);

        public void onDrawFrame2();
    }
}
