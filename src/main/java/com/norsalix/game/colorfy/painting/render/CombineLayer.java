/*
 * Draws the offscreen picture built by an inner OutlineLayer onto the default framebuffer as a
 * full-screen quad. Stroke, pen-width, pixel-read and reset calls are passed straight to that
 * layer. `setup` must run before `draw`. It sets up the inner layer first, then builds this
 * layer's program, handles and quad buffer. Each `draw` lets the inner layer render first, then
 * samples its result texture.
 */
package com.norsalix.game.colorfy.painting.render;

import android.opengl.GLES20;

import com.art.color.number.coloring.book.R;
import com.b.glview.SceneRenderer;
import com.b.glview.buffer.VertexBuffer;
import com.b.glview.texture.Texture;
import com.norsalix.game.colorfy.model.picturedata.data.PixelBuffer;
import com.norsalix.game.colorfy.painting.PaintView;

public class CombineLayer extends RenderLayer {
    int textureHandle;
    int positionHandle;
    int texCoordHandle;
    protected float[] texCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,

            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };
    protected float[] vertices = new float[]{
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,

            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };
    private VertexBuffer quadVertices;
    private Texture inputTexture;
    private int componentCount = 2;
    private OutlineLayer penLayer;

    public CombineLayer() {
        this.penLayer = new OutlineLayer();
    }

    /**
     * The inner layer needs the same listener so its own `requestRender` calls reach the view.
     */
    @Override
    public void setListener(PaintView listener) {
        super.setListener(listener);
        this.penLayer.setListener(listener);
    }

    public void addStroke(int x, int y) {
        this.penLayer.addStroke(x, y);
    }

    public void setPenWidth(int width) {
        this.penLayer.setPenWidth(width);
    }

    public boolean readPixels(PixelBuffer pixelBuffer) {
        return this.penLayer.readPixels(pixelBuffer);
    }

    /**
     * `inputTexture` keeps the source texture, but `draw` samples the inner layer's result texture
     * instead.
     */
    public void setup(Texture outlineTexture, Texture sourceTexture, Texture pieceMaskTexture, Texture pieceTexture) {
        this.penLayer.setup(outlineTexture, sourceTexture, pieceMaskTexture, pieceTexture);
        this.createProgram(R.raw.layout_combine_texture_vertex, R.raw.layout_combine_texture_fragment);
        this.textureHandle = this.program.getUniformLocation("Texture");
        this.positionHandle = this.program.getAttribLocation("a_Position");
        this.texCoordHandle = this.program.getAttribLocation("a_TexCoord");
        this.inputTexture = sourceTexture;
        this.quadVertices = new VertexBuffer(this.vertices, this.texCoords);
    }

    /**
     * Scales a copy of the original positions, so calls do not compound: scaling by 0.5 twice
     * leaves the quad at 0.5, not 0.25.
     */
    public void rescaleVertices(float percentage) {
        float[] updatedVertices = new float[this.vertices.length];

        for (int i = 0; i < this.vertices.length; ++i) {
            updatedVertices[i] = this.vertices[i] * percentage;
        }

        this.quadVertices.updateAll(updatedVertices, this.texCoords);
    }

    private void bindAttributes() {
        this.quadVertices.setAttribute(this.positionHandle, 2, 8, 0);
        // Texture coordinates start after the 12 position floats, at byte 48.
        this.quadVertices.setAttribute(this.texCoordHandle, 2, 8, this.vertices.length * 4);
    }

    @Override
    public void draw() {
        // The inner layer draws into its own framebuffer, and only when it needs a redraw. Texture
        // 0 and framebuffer 0 are bound afterwards so this quad goes to the screen. The viewport
        // is set back to the full surface size, for example halfWidth 540 gives a width of 1080.
        this.penLayer.draw();
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, SceneRenderer.halfWidth * 2, SceneRenderer.halfHeight * 2);
        super.draw();
        this.bindAttributes();
        int matrixHandle = this.program.getUniformLocation("u_Matrix");
        this.program.setUniformMatrix4(matrixHandle, mvpMatrix);
        this.penLayer.getResultTexture().bind(0);
        this.program.setUniformInt(this.textureHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertices.length / this.componentCount);
    }

    /**
     * Clearing the inner layer alone does not mark a redraw. The following (-1, -1) stroke sets
     * the redraw and read flags and requests a render.
     */
    public void resetCanvas() {
        this.penLayer.reset();
        this.addStroke(-1, -1);
    }

    @Override
    public void release() {
        this.penLayer.release();
        this.quadVertices.release();
        super.release();
    }
}
