/*
 * Draws a full-screen textured quad from a drawable resource, with the texture wrapped in repeat
 * mode so the image tiles across the quad. The constructor loads the texture, packs positions and
 * texture coordinates into one buffer and builds the shader program. `loadHandles` must then run
 * before `draw` so the uniform and attribute locations are valid. `draw` refreshes the inherited
 * matrix, binds the texture to unit 0 and issues six vertices.
 */
package com.norsalix.game.colorfy.painting.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import com.art.color.number.coloring.book.R;
import com.b.glview.buffer.VertexBuffer;
import com.b.glview.texture.Texture;

public class BackgroundLayer extends RenderLayer {
    /**
     * Coordinates run from 0 to 58, and the texture uses GL_REPEAT, so the image tiles 58 times
     * along each axis.
     */
    protected float[] texCoords = new float[]{
            0.0f, 58.0f,
            0.0f, 0.0f,
            58.0f, 0.0f,

            0.0f, 58.0f,
            58.0f, 0.0f,
            58.0f, 58.0f,
    };
    /**
     * Two triangles covering the clip square from -1 to 1, stored as six x,y pairs.
     */
    protected float[] vertices = new float[]{
            -1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,

            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };
    private int positionHandle;
    private int texCoordHandle;
    private int componentCount = 2;
    private VertexBuffer quadVertices;
    private int backgroundHandle;
    private Texture texture;

    public BackgroundLayer(Context activity, int resourceId) {
        // RGB_565 keeps no alpha and uses two bytes per pixel, which is enough for an opaque
        // background.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        this.texture = new Texture(activity, resourceId, GLES20.GL_REPEAT, GLES20.GL_LINEAR, options);
        this.quadVertices = new VertexBuffer(this.vertices, this.texCoords);
        this.createProgram(R.raw.layout_bg_texture_vertex, R.raw.layout_bg_texture_fragment);
    }

    public void loadHandles() {
        this.backgroundHandle = this.program.getUniformLocation("Bg");
        this.positionHandle = this.program.getAttribLocation("a_Position");
        this.texCoordHandle = this.program.getAttribLocation("a_TexCoord");
    }

    /**
     * Multiplies the stored positions in place, so calls compound: scaling by 2 and then by 0.5
     * returns to the original quad. Texture coordinates stay the same, so the tiles stretch with
     * the quad.
     */
    public void scaleVertices(float scale) {
        for (int i = 0; i < this.vertices.length; ++i) {
            this.vertices[i] = this.vertices[i] * scale;
        }

        this.quadVertices.updateAll(this.vertices, this.texCoords);
    }

    /**
     * Positions start at byte 0. Texture coordinates follow the 12 position floats, at byte 12 × 4
     * = 48, and both use a stride of 8 bytes, which is two floats.
     */
    private void bindAttributes() {
        this.quadVertices.setAttribute(this.positionHandle, 2, 8, 0);
        this.quadVertices.setAttribute(this.texCoordHandle, 2, 8, this.vertices.length * 4);
    }

    @Override
    public void draw() {
        System.currentTimeMillis();
        super.draw();
        this.bindAttributes();
        int matrixHandle = this.program.getUniformLocation("u_Matrix");
        this.program.setUniformMatrix4(matrixHandle, mvpMatrix);
        this.texture.bind(0);
        this.program.setUniformInt(this.backgroundHandle, 0);
        // 12 floats divided by 2 components gives 6 vertices.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertices.length / this.componentCount);
    }

    @Override
    public void release() {
        this.texture.delete();
        this.quadVertices.release();
        super.release();
    }
}
