package com.b.glview;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class RenderSurfaceView extends GLSurfaceView {
    public RenderSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Must precede setRenderer; GLSurfaceView rejects a context version set after the
        // renderer.
        setEGLContextClientVersion(2);
        // false asks for a config without a depth buffer.
        setEGLConfigChooser(false);
        SceneRenderer renderer = new SceneRenderer();
        // Forwards renderer callbacks to the overridable hooks below, so subclasses draw without
        // their own renderer.
        renderer.setListener(new SceneRenderer.RenderListener() {
            @Override
            public void onSurfaceCreated2() {
                onSurfaceReady();
            }

            @Override
            public void onSurfaceChanged2(int width, int height) {
                onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onDrawFrame2() {
                onFrame();
            }
        });
        setRenderer(renderer);
        // Frames are drawn only on requestRender or a surface change, not continuously.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    // Called on the render thread once the GL surface has been created.
    protected void onSurfaceReady() {

    }

    // Called on the render thread after the surface size changed.
    protected void onSurfaceSizeChanged(int width, int height) {
        
    }

    // Called on the render thread for each drawn frame.
    protected void onFrame() {

    }
}
