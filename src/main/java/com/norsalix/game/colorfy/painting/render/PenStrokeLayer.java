/*
 * Accumulates stroke marks in a 2048 × 2048 texture through its own framebuffer. Any thread can
 * queue x,y pairs with `addPenPoint` under this object's lock. `draw` empties the queue, running
 * one full-screen pass per pair with the pair as two float uniforms. The texture is cleared only
 * on the first pass after construction or `reset`, so passes build on each other. `init` must run
 * after construction and before `draw`, because it creates the framebuffer and looks up handles.
 */
package com.norsalix.game.colorfy.painting.render;

import android.opengl.GLES20;

import com.art.color.number.coloring.book.R;
import com.b.glview.buffer.BufferUtils;
import com.b.glview.buffer.Framebuffer;
import com.b.glview.buffer.Renderbuffer;
import com.b.glview.buffer.VertexBuffer;
import com.b.glview.texture.Texture;

import java.nio.FloatBuffer;
import java.util.ArrayList;

public class PenStrokeLayer extends RenderLayer {
    protected float[] vertices = new float[]{
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,

            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };
    protected float[] texCoords = new float[]{
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,

            0.0f, 0.0f,
            1.0f, 1.0f,
            1.0f, 0.0f};
    /**
     * The last pair drawn. Both `init` and `reset` queue (-1, -1).
     */
    float penX = -1;
    float penY = -1;
    /**
     * Set outside the lock and read before taking it, so `draw` skips locking when nothing was
     * queued.
     */
    boolean pending = true;
    protected FloatBuffer texCoordBuffer;
    protected FloatBuffer vertexBuffer;
    ArrayList<Integer> pendingPoints = new ArrayList<>();
    private int componentCount = 2;
    private Framebuffer framebuffer;
    private int width;
    private Renderbuffer depthBuffer;
    private int height;
    private Texture outputTexture;
    private boolean clearNeeded = true;
    private Texture pieceMaskTexture;
    private VertexBuffer quadVertices;
    private Texture penMaskTexture;
    private int pieceMaskHandle;
    private int penMaskHandle;
    private int penHandle;
    private int pieceHandle;

    public PenStrokeLayer(Texture penMaskTexture, Texture pieceMaskTexture) {
        this.texCoordBuffer = BufferUtils.toFloatBuffer(this.texCoords);
        this.vertexBuffer = BufferUtils.toFloatBuffer(this.vertices);
        this.pieceMaskTexture = pieceMaskTexture;
        this.penMaskTexture = penMaskTexture;
        this.width = 2048;
        this.height = 2048;
        this.quadVertices = new VertexBuffer(this.vertices, this.texCoords);
        this.createProgram(R.raw.matrix_filter_vertex, R.raw.matrix_filter_fragment);
    }

    /**
     * Adds both values of a pair under the lock `draw` also takes, so `draw` never sees half a
     * pair.
     */
    void addPenPoint(int x, int y) {
        synchronized (this) {
            this.pendingPoints.add(x);
            this.pendingPoints.add(y);
        }

        this.pending = true;
    }

    private void createFramebuffer() {
        this.framebuffer = new Framebuffer();
        this.depthBuffer = new Renderbuffer(33189, this.width, this.height);
        this.outputTexture = new Texture(GLES20.GL_CLAMP_TO_EDGE, GLES20.GL_NEAREST, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        this.framebuffer.bind();
        this.framebuffer.attachTexture(36064, this.outputTexture.getHandle());
        this.framebuffer.attachRenderbuffer(36096, this.depthBuffer.getHandle());
        this.framebuffer.unbind();
    }

    public void init() {
        this.createFramebuffer();
        this.penMaskHandle = this.program.getUniformLocation("PenMask");
        this.pieceMaskHandle = this.program.getUniformLocation("PieceMask");
        this.penHandle = this.program.getUniformLocation("Pen");
        this.pieceHandle = this.program.getUniformLocation("Piece");
        // The first draw then has one pass to run, which also performs the initial clear.
        this.addPenPoint(-1, -1);
    }

    public Texture getOutputTexture() {
        return this.outputTexture;
    }

    private void bindAttributes() {
        int positionHandle = this.program.getAttribLocation("a_Position");
        int texCoordHandle = this.program.getAttribLocation("a_TexCoord");
        this.quadVertices.setAttribute(positionHandle, 2, 8, 0);
        this.quadVertices.setAttribute(texCoordHandle, 2, 8, this.vertices.length * 4);
    }

    private void drawPoint() {
        this.framebuffer.bind();
        GLES20.glViewport(0, 0, this.width, this.height);
        // Runs on the first pass after construction or `reset`. Later passes draw over earlier
        // results.
        if (this.clearNeeded) {
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            this.clearNeeded = false;
        }

        super.draw();
        this.bindAttributes();
        this.pieceMaskTexture.bind(0);
        this.program.setUniformInt(this.pieceMaskHandle, 0);
        this.penMaskTexture.bind(1);
        this.program.setUniformInt(this.penMaskHandle, 1);
        // The first value of a pair goes to the Pen uniform and the second to the Piece uniform.
        this.program.setUniformFloat(this.penHandle, this.penY);
        this.program.setUniformFloat(this.pieceHandle, this.penX);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertices.length / this.componentCount);
        this.framebuffer.unbind();
    }

    @Override
    public void draw() {
        if (this.pending) {
            synchronized (this) {
                // Points are queued as pairs; each pair is drawn in one pass
                int x;
                // Takes two values per loop, then runs a pass. For example, a queue of [a, b, c,
                // d] gives two passes: the first with Pen = a and Piece = b, the second with Pen =
                // c and Piece = d.
                for (; this.pendingPoints.size() != 0; this.drawPoint()) {
                    x = this.pendingPoints.remove(0);
                    this.penY = (float) x;
                    x = this.pendingPoints.remove(0);
                    this.penX = (float) x;
                }

            }

            this.pending = false;
        }
    }

    /**
     * Clearing happens on the next pass, which the queued (-1, -1) triggers.
     */
    public void reset() {
        this.clearNeeded = true;
        this.addPenPoint(-1, -1);
    }

    @Override
    public void release() {
        // Frees the output texture, depth buffer and framebuffer this layer created. The two
        // textures passed to the constructor are not deleted here.
        this.outputTexture.delete();
        this.quadVertices.release();
        this.depthBuffer.delete();
        this.framebuffer.delete();
        this.vertexBuffer = null;
        this.texCoordBuffer = null;
        super.release();
    }
}
