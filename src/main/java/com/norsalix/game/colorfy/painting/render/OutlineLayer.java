/*
 * Builds the painted picture offscreen. A PenStrokeLayer first brings its stroke texture up to
 * date. Then one quad samples the source, outline, stroke and piece-mask textures, plus a
 * pen-width value, into a 2048 × 2048 result texture through this layer's framebuffer. The work
 * runs only while `needsRedraw` is set. `setup`, `setPenWidth`, `addStroke` and `readPixels` all
 * set it. `readPixels` renders a vertically flipped 512 × 512 image and copies it into a
 * PixelBuffer under that buffer's lock. `setup` must run before any draw or read.
 */
package com.norsalix.game.colorfy.painting.render;

import android.opengl.GLES20;

import com.art.color.number.coloring.book.R;
import com.b.glview.buffer.Framebuffer;
import com.b.glview.buffer.Renderbuffer;
import com.b.glview.buffer.VertexBuffer;
import com.b.glview.texture.Texture;
import com.norsalix.game.colorfy.model.picturedata.data.PixelBuffer;
import com.norsalix.game.colorfy.painting.tool.BrushTool;

public class OutlineLayer extends RenderLayer {
    /**
     * Opposite in V to `flippedTexCoords`. The normal pass uses these coordinates, and the pixel
     * read uses the flipped ones.
     */
    protected float[] texCoords = new float[]{
            0.0f, 1.0f,
            0.0f, 0.0f,
            1.0f, 0.0f,

            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
    protected float[] vertices = new float[]{
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,

            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };
    protected float[] flippedTexCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,

            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f,
    };
    /**
     * Checked and cleared in `renderOffscreen`, so repeated draws with no change do no GPU work.
     */
    private boolean needsRedraw = true;
    private Framebuffer framebuffer;
    private Renderbuffer depthBuffer;

    private VertexBuffer quadVertices;
    private int textureWidth = 2048;
    private int textureHeight = 2048;
    private Texture sourceTexture;
    private Texture outlineTexture;
    private Texture pieceTexture;
    private int positionHandle;
    private int texCoordHandle;
    /**
     * Set by each stroke and cleared only after a successful copy, so a read blocked by a busy
     * lock is tried again on the next call.
     */
    private boolean readRequested;
    private int componentCount = 2;
    private int textureHandle;
    private Texture resultTexture;
    private PenStrokeLayer penStrokeLayer;
    private Texture pieceMaskTexture;
    private int pieceMaskHandle;
    private int outlineHandle;
    private int penHandle;
    /**
     * Stays -1 until `setPenWidth` is called, and goes to the shader as-is.
     */
    private float penWidth = -1;
    private int penMaskHandle;
    private VertexBuffer flippedQuadVertices;


    public void setup(Texture outlineTexture, Texture sourceTexture, Texture pieceMaskTexture, Texture pieceTexture) {
        this.outlineTexture = outlineTexture;
        this.sourceTexture = sourceTexture;
        this.pieceMaskTexture = pieceMaskTexture;
        this.pieceTexture = pieceTexture;
        this.quadVertices = new VertexBuffer(vertices, texCoords);
        this.flippedQuadVertices = new VertexBuffer(vertices, flippedTexCoords);
        // The piece mask becomes the stroke layer's first texture and the piece texture its
        // second. The program is created before any handle is looked up.
        this.penStrokeLayer = new PenStrokeLayer(this.pieceMaskTexture, this.pieceTexture);
        this.createProgram(R.raw.layout_art_texture_vertex, R.raw.layout_art_texture_fragment);
        this.penStrokeLayer.init();
        this.outlineHandle = program.getUniformLocation("Outline");
        this.textureHandle = program.getUniformLocation("Texture");
        this.penMaskHandle = program.getUniformLocation("PenMask");
        this.pieceMaskHandle = program.getUniformLocation("PieceMask");
        this.penHandle = program.getUniformLocation("Pen");
        this.positionHandle = program.getAttribLocation("a_Position");
        this.texCoordHandle = program.getAttribLocation("a_TexCoord");
        this.createFramebuffer();
        this.needsRedraw = true;
    }

    private void bindAttributes(boolean flipped) {
        if (flipped) {
            this.flippedQuadVertices.setAttribute(this.positionHandle, 2, 8, 0);
            this.flippedQuadVertices.setAttribute(this.texCoordHandle, 2, 8, this.vertices.length * 4);
        } else {
            this.quadVertices.setAttribute(this.positionHandle, 2, 8, 0);
            this.quadVertices.setAttribute(this.texCoordHandle, 2, 8, this.vertices.length * 4);
        }
    }

    public void setPenWidth(int width) {
        this.penWidth = width;
        this.needsRedraw = true;
        this.requestRender();
    }

    public void addStroke(int x, int y) {
        this.penStrokeLayer.addPenPoint(x, y);
        this.needsRedraw = true;
        this.readRequested = true;
        this.requestRender();
    }

    private void createFramebuffer() {
        this.framebuffer = new Framebuffer();
        // 33189, 36064 and 36096 are the GL constants DEPTH_COMPONENT16, COLOR_ATTACHMENT0 and
        // DEPTH_ATTACHMENT. The color target is the result texture, allocated empty by passing
        // null data.
        this.depthBuffer = new Renderbuffer(33189, this.textureWidth, this.textureHeight);
        this.resultTexture = new Texture(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_LINEAR, 0, GLES20.GL_RGBA, this.textureWidth, this.textureHeight, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        this.framebuffer.bind();
        this.framebuffer.attachTexture(36064, this.getResultTexture().getHandle());
        this.framebuffer.attachRenderbuffer(36096, this.depthBuffer.getHandle());
        this.framebuffer.unbind();
    }

    public Texture getResultTexture() {
        return this.resultTexture;
    }

    /**
     * Forces a render into the bottom-left 512 × 512 of the framebuffer and reads it while that
     * framebuffer is still bound. `needsRedraw` is set again afterwards so the next normal draw
     * repaints the full 2048 × 2048 image over the small one. The method returns true only after
     * pixels are copied and marked dirty. It returns false when no read is pending or the lock is
     * busy.
     */
    public boolean readPixels(PixelBuffer pixelBuffer) {
        if (this.readRequested) {
            this.needsRedraw = true;
            this.renderOffscreen(true, 512, 512);
            this.needsRedraw = true;
            if (!pixelBuffer.lock.tryLock()) {
                return false;
            } else {
                try {
                    GLES20.glReadPixels(0, 0, 512, 512, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixelBuffer.getBuffer());
                    pixelBuffer.markDirty();
                } finally {
                    pixelBuffer.lock.unlock();
                }

                this.readRequested = false;
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * The stroke layer must draw first so its output texture holds every queued point before this
     * pass samples it. The framebuffer is left bound here; CombineLayer binds framebuffer 0
     * afterwards.
     */
    private void renderOffscreen(boolean readPixels, int width, int height) {
        if (this.needsRedraw) {
            boolean finshing = BrushTool.finishing;
            boolean brushing = BrushTool.brushing;
            this.needsRedraw = false;
            this.penStrokeLayer.draw();
            this.framebuffer.bind();
            GLES20.glViewport(0, 0, width, height);
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            super.draw();
            this.bindAttributes(readPixels);
            this.sourceTexture.bind(0);
            this.program.setUniformInt(this.textureHandle, 0);
            this.outlineTexture.bind(1);
            this.program.setUniformInt(this.outlineHandle, 1);
            // Texture units: 0 is the source (Texture), 1 the outline (Outline), 2 the stroke
            // output (PieceMask) and 3 the piece mask (PenMask).
            this.penStrokeLayer.getOutputTexture().bind(2);
            this.program.setUniformInt(this.pieceMaskHandle, 2);
            this.pieceMaskTexture.bind(3);
            this.program.setUniformInt(this.penMaskHandle, 3);
            this.program.setUniformFloat(this.penHandle, this.penWidth);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertices.length / this.componentCount);
            // The BrushTool flags are cleared after one completed pass.
            if(BrushTool.finishing){
                BrushTool.finishing = false;
            }
            if(BrushTool.brushing){
                BrushTool.brushing = false;
            }
        }
    }

    @Override
    public void draw() {
        this.renderOffscreen(false, this.textureWidth, this.textureHeight);
    }

    /**
     * Does not set `needsRedraw`. The picture changes only after a following stroke, as
     * `CombineLayer.resetCanvas` queues.
     */
    public void reset() {
        this.penStrokeLayer.reset();
    }

    @Override
    public void release() {
        this.penStrokeLayer.release();
        this.sourceTexture.delete();
        this.outlineTexture.delete();
        this.pieceMaskTexture.delete();
        this.pieceTexture.delete();
        this.resultTexture.delete();
        this.quadVertices.release();
        this.flippedQuadVertices.release();
        this.depthBuffer.delete();
        this.framebuffer.delete();
        super.release();
    }
}
