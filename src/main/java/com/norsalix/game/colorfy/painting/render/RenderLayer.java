/*
 * The base for the painting layers. It holds the shader program, a scale and translation, the
 * combined matrix and the view used to request renders. Subclasses call `createProgram` once. Each
 * subclass draw calls `super.draw()` before binding anything, which rebuilds `mvpMatrix` and makes
 * the program current.
 */
package com.norsalix.game.colorfy.painting.render;

import android.opengl.Matrix;

import com.b.glview.SceneRenderer;
import com.b.glview.program.ShaderProgram;
import com.tormerio.app.framework.AppContext;
import com.norsalix.game.colorfy.painting.PaintView;

public class RenderLayer {

    protected PaintView listener;
    protected ShaderProgram program;
    private boolean enabled = false;
    protected float unitScale = 1.0f;
    protected float scale = 1.0f;
    protected float translateX = 0.0f;
    protected float translateY = 0.0f;
    protected float[] mvpMatrix = new float[16];

    public void setListener(PaintView listener) {
        this.listener = listener;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    public void draw() {
        updateMatrix();

        if (program != null) {
            program.use();
        }
    }


    /**
     * A fresh model matrix is built each draw and multiplied by the shared projection. The
     * projection is applied to a vertex first, then the scale, then the translation. For example,
     * with scale 2 and translateX 0.5, a projected x of 1 becomes 2.5.
     */
    private void updateMatrix() {
        float[] modelMatrix = new float[16];

        Matrix.setIdentityM(modelMatrix, 0);
        Matrix.translateM(modelMatrix, 0, this.translateX, this.translateY, 0);
        Matrix.scaleM(modelMatrix, 0, this.scale, this.scale, 1.0f);
        Matrix.multiplyMM(mvpMatrix, 0, modelMatrix, 0, SceneRenderer.projectionMatrix, 0);

    }

    protected void createProgram(int vertexShaderId, int fragmentShaderId) {
        program = new ShaderProgram(AppContext.getContext(), vertexShaderId, fragmentShaderId);
    }

    public void release() {
        if (program != null)
            program.delete();
    }

    /**
     * Does nothing until `setListener` has been called.
     */
    public void requestRender() {
        if (listener != null)
            listener.requestRender2();
    }
}
