/*
 * Draws a number label for each picture cell as a textured quad, all packed into one vertex buffer
 * and issued in a single draw call. `cellData` holds four ints per cell (number, x, y, size).
 * `buildVertices` turns each cell into six vertices of five floats: position, atlas coordinate and
 * a per-vertex scale. The shader also receives the view scale, a maximum scale and a threshold.
 * `initHandles` must run after construction and before `draw`. `clearCell` zeroes one cell's scale
 * values and hands the upload to the render thread.
 */
package com.norsalix.game.colorfy.painting.render;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.art.color.number.coloring.book.R;
import com.b.glview.buffer.VertexBuffer;
import com.b.glview.texture.Texture;
import com.tormerio.app.framework.AppContext;

public class NumberLayer extends RenderLayer {
    /**
     * Describes the layout of one cell: six vertices of five floats. Only its length of 30 is
     * used, for sizing and indexing, and `buildVertices` writes all 30 slots itself.
     */
    private static final float[] quadTemplate = new float[]{
            -1.0F, -1.0F, 0.0F, 0.0F, 1.0F,
            1.0F, -1.0F, 1.0F, 0.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
            1.0F, 1.0F, 1.0F, 1.0F, 1.0F,
            -1.0F, 1.0F, 0.0F, 1.0F, 1.0F,
            -1.0F, -1.0F, 0.0F, 0.0F, 1.0F};
    private int scaleHandle;
    private int matrixHandle;
    private int uniformScaleHandle;
    private int scaleThresholdHandle;
    private int[] cellData;
    private int vertexCount;
    private float[] vertices;
    private float maxScale;
    private Texture numberTexture;
    private float scaleThreshold;
    private float sizeMultiplier;
    private VertexBuffer vertexBuffer;
    private int positionHandle;
    private int texCoordHandle;
    private int maxScaleHandle;

    public NumberLayer(int[] cellData) {
        this.cellData = cellData;
        this.scaleThreshold = 0.03F;
        this.sizeMultiplier = 0.9F;
        this.sizeMultiplier = 9.0F;
        // Six vertices per cell. For example, 40 ints make 10 cells and 60 vertices. The length
        // must be a multiple of 4, because `buildVertices` reads up to index i + 3.
        this.vertexCount = cellData.length / 4 * 6;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Disabling density scaling keeps the atlas at its stored pixel size, so its 10 × 10 glyph
        // grid lines up with the 0.1 coordinate steps.
        options.inScaled = false;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        this.numberTexture = new Texture(AppContext.getContext(), R.drawable.numbers, GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR, options);
        // 30 floats per cell.
        this.vertices = new float[cellData.length / 4 * quadTemplate.length];
        this.createProgram(R.raw.layout_number_vertex, R.raw.layout_number_fragment);
        this.buildVertices();
        this.vertexBuffer = new VertexBuffer(this.vertices);
    }

    /**
     * Rebuilds every cell and uploads the whole array at once on the calling thread, unlike
     * `clearCell`, which posts its upload.
     */
    public void setSizeMultiplier(float multiplier) {
        this.sizeMultiplier = multiplier;
        this.buildVertices();
        this.vertexBuffer.update(this.vertices);
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    public void setScaleThreshold(float threshold) {
        this.scaleThreshold = threshold;
    }

    /**
     * The sampler uniform is fixed to unit 0 once here, because `draw` always binds the atlas to
     * unit 0. The threshold is also sent now and again on each draw.
     */
    public void initHandles() {
        int uTextureHandle = this.program.getUniformLocation("uTexture");
        this.maxScaleHandle = this.program.getUniformLocation("uMaxScale");
        this.matrixHandle = this.program.getUniformLocation("uMatrix");
        this.uniformScaleHandle = this.program.getUniformLocation("uScale");
        this.scaleThresholdHandle = this.program.getUniformLocation("uScaleThreshold");
        this.positionHandle = this.program.getAttribLocation("aPosition");
        this.texCoordHandle = this.program.getAttribLocation("aTexCoord");
        this.scaleHandle = this.program.getAttribLocation("aScale");
        this.program.setUniformInt(uTextureHandle, 0);
        this.program.setUniformFloat(this.scaleThresholdHandle, this.scaleThreshold);
    }

    // Each cell is four ints (number, x, y, size) and becomes two triangles of
    // position, texture coordinate and scale
    private void buildVertices() {
        for (int i = 0; i < this.cellData.length; i += 4) {
            int number = this.cellData[i];
            int digit = number % 10;
            int row = number / 10;
            int centerX = this.cellData[i + 1];
            int centerY = this.cellData[i + 2];
            int centerSize = this.cellData[i + 3];
            // Maps cell coordinates from 0 to 2048 onto -m to m, where m is `sizeMultiplier`. For
            // example, with m = 9, a center x of 1024 gives x = 1024 × 2 × 9 / 2048 = 9, and
            // subtracting 9 puts the center at 0.
            float x = (float) centerX * 2.0F * this.sizeMultiplier / 2048.0F;
            float y = (float) centerY * 2.0F * this.sizeMultiplier / 2048.0F;
            // A size of 64 gives s = 0.03125. The quad's half-width is m × s, which is 0.28125
            // when m = 9.
            float s = (float) centerSize / 2048.0F;
            this.vertices[quadTemplate.length * (i / 4) + 0] = (float) -1 * this.sizeMultiplier * s + x - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 1] = (float) -1 * this.sizeMultiplier * s + y - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 5] = (float) 1 * this.sizeMultiplier * s + x - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 6] = (float) -1 * this.sizeMultiplier * s + y - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 10] = (float) 1 * this.sizeMultiplier * s + x - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 11] = (float) 1 * this.sizeMultiplier * s + y - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 15] = (float) 1 * this.sizeMultiplier * s + x - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 16] = (float) 1 * this.sizeMultiplier * s + y - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 20] = (float) -1 * this.sizeMultiplier * s + x - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 21] = (float) 1 * this.sizeMultiplier * s + y - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 25] = (float) -1 * this.sizeMultiplier * s + x - this.sizeMultiplier * (float) 1;
            this.vertices[quadTemplate.length * (i / 4) + 26] = (float) -1 * this.sizeMultiplier * s + y - this.sizeMultiplier * (float) 1;
            // The glyph comes from the column number % 10 and the row number / 10, each 0.1 wide.
            // For example, 23 uses u from 0.3 to 0.4 and v from 0.2 to 0.3, so the grid holds the
            // numbers 0 to 99.
            this.vertices[quadTemplate.length * (i / 4) + 2] = (float) digit * 0.1F + 0.0F;
            this.vertices[quadTemplate.length * (i / 4) + 3] = (float) row * 0.1F + 0.0F;
            this.vertices[quadTemplate.length * (i / 4) + 7] = (float) digit * 0.1F + 0.1F;
            this.vertices[quadTemplate.length * (i / 4) + 8] = (float) row * 0.1F + 0.0F;
            this.vertices[quadTemplate.length * (i / 4) + 12] = (float) digit * 0.1F + 0.1F;
            this.vertices[quadTemplate.length * (i / 4) + 13] = (float) row * 0.1F + 0.1F;
            this.vertices[quadTemplate.length * (i / 4) + 17] = (float) digit * 0.1F + 0.1F;
            this.vertices[quadTemplate.length * (i / 4) + 18] = (float) row * 0.1F + 0.1F;
            this.vertices[quadTemplate.length * (i / 4) + 22] = (float) digit * 0.1F + 0.0F;
            this.vertices[quadTemplate.length * (i / 4) + 23] = (float) row * 0.1F + 0.1F;
            this.vertices[quadTemplate.length * (i / 4) + 27] = (float) digit * 0.1F + 0.0F;
            this.vertices[quadTemplate.length * (i / 4) + 28] = (float) row * 0.1F + 0.0F;
            // The same s goes into slot 4 of each of the six vertices. These are the slots
            // `clearCell` zeroes.
            this.vertices[quadTemplate.length * (i / 4) + 4] = s;
            this.vertices[quadTemplate.length * (i / 4) + 9] = s;
            this.vertices[quadTemplate.length * (i / 4) + 14] = s;
            this.vertices[quadTemplate.length * (i / 4) + 19] = s;
            this.vertices[quadTemplate.length * (i / 4) + 24] = s;
            this.vertices[quadTemplate.length * (i / 4) + 29] = s;
        }

    }

    /**
     * `cellIndex` is the cell's position in `cellData`, i.e. i / 4. The array changes right away,
     * but the whole buffer is re-uploaded on the render thread through the listener, so a listener
     * must be set. Neither this method nor `setSizeMultiplier` may run after `release`, because
     * `vertices` is set to null there.
     */
    public void clearCell(final int cellIndex) {
        this.vertices[quadTemplate.length * cellIndex + 4] = 0.0F;
        this.vertices[quadTemplate.length * cellIndex + 9] = 0.0F;
        this.vertices[quadTemplate.length * cellIndex + 14] = 0.0F;
        this.vertices[quadTemplate.length * cellIndex + 19] = 0.0F;
        this.vertices[quadTemplate.length * cellIndex + 24] = 0.0F;
        this.vertices[quadTemplate.length * cellIndex + 29] = 0.0F;
        this.listener.postToRenderThread(new Runnable() {
            @Override
            public void run() {
                NumberLayer.this.vertexBuffer.update(NumberLayer.this.vertices);
            }
        });
    }

    @Override
    public void draw() {
        super.draw();
        this.numberTexture.bind(0);
        // The stride is 20 bytes, which is five floats. Position is at byte 0, the atlas
        // coordinate at byte 8 and the scale at byte 16.
        this.vertexBuffer.setAttribute(this.positionHandle, 2, 20, 0);
        this.vertexBuffer.setAttribute(this.texCoordHandle, 2, 20, 8);
        this.vertexBuffer.setAttribute(this.scaleHandle, 1, 20, 16);
        // These uniforms are set on every draw, so changes from `setScaleThreshold`, `setMaxScale`
        // and `setScale` show up on the next frame.
        this.program.setUniformFloat(this.scaleThresholdHandle, this.scaleThreshold);
        this.program.setUniformFloat(this.uniformScaleHandle, this.scale);
        this.program.setUniformFloat(this.maxScaleHandle, this.maxScale);
        this.program.setUniformMatrix4(this.matrixHandle, mvpMatrix);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);
    }

    @Override
    public void release() {
        this.vertexBuffer.release();
        this.numberTexture.delete();
        this.vertices = null;
        super.release();
    }
}
