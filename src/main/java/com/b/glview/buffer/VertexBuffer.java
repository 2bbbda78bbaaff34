/*
 * Keeps float vertex data in one GL array buffer, filled either from one array or from several
 * arrays packed back to back. The CPU-side FloatBuffers are kept, so update and updateAll can
 * refill them and upload again. Data longer than a buffer's capacity is logged and replaces that
 * buffer. Construction and every upload need a current GL context, and setAttribute points a
 * shader attribute into this buffer.
 */
package com.b.glview.buffer;

import android.opengl.GLES20;

import com.talsaria.analytics.ErrorLogger;

import java.nio.FloatBuffer;

public class VertexBuffer {
    private int[] bufferId = new int[1];
    private FloatBuffer buffer;
    private FloatBuffer[] buffers;
    private int totalSize;

    public VertexBuffer(float[] array) {
        buffer = BufferUtils.toFloatBuffer(array);

        genBuffer();
        uploadSingle();
    }

    /**
     * Arrays are packed in argument order. With 6 and 4 floats, totalSize is 10 and the second
     * array starts at byte 24. A single array argument selects the other constructor, because Java
     * prefers the non-varargs match, and then update applies rather than updateAll.
     */
    public VertexBuffer(float[]... arrays) {
        buffers = new FloatBuffer[arrays.length];

        for (int i = 0; i < arrays.length; i++) {
            totalSize += arrays[i].length;
            buffers[i] = BufferUtils.toFloatBuffer(arrays[i]);
        }

        genBuffer();
        uploadAll();
    }

    private void genBuffer() {
        GLES20.glGenBuffers(bufferId.length, bufferId, 0);
    }

    /**
     * A shorter array overwrites from the start, leaving later floats from earlier data in place,
     * and the whole capacity is uploaded. A longer array is logged and gets a new buffer of
     * exactly its size.
     */
    public void update(float[] array) {
        buffer.position(0);
        if (array.length > buffer.capacity()) {
            ErrorLogger.logException("buffer_size_not_match" + array.length + "|" + buffer.capacity());
            buffer = BufferUtils.toFloatBuffer(array);
        } else {
            buffer.put(array);
        }
        buffer.position(0);
        uploadSingle();
    }

    public void updateAll(float[]... arrays) {
        // Loops over the stored buffers, so arrays must supply at least that many entries, in
        // constructor order.
        for (int i = 0; i < buffers.length; i++) {
            buffers[i].position(0);
            if (arrays[i].length > buffers[i].capacity()) {
                ErrorLogger.logException("buffer_size_not_match" + arrays[i].length + "|" + buffers[i].capacity());
                // Grows totalSize by the difference so uploadAll reserves room for the larger
                // array. For example, capacity 4 replaced by 6 floats adds 2.
                totalSize += arrays[i].length - buffers[i].capacity();
                buffers[i] = BufferUtils.toFloatBuffer(arrays[i]);
            } else {
                buffers[i].put(arrays[i]);
            }
            buffers[i].position(0);
        }

        uploadAll();
    }

    private void uploadSingle() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId[0]);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, buffer.capacity() * 4, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    private void uploadAll() {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId[0]);
        // Reserves the full size with no data, then fills each range with glBufferSubData. Sizes
        // and offsets are in bytes, 4 per float.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, totalSize * 4, null, GLES20.GL_STATIC_DRAW);
        int offset = 0;

        for (FloatBuffer buffer : buffers) {
            GLES20.glBufferSubData(GLES20.GL_ARRAY_BUFFER, offset, buffer.capacity() * 4, buffer);
            offset += buffer.capacity() * 4;
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * stride and offset are byte values within this buffer. GL records the buffer binding at
     * glVertexAttribPointer, so unbinding afterwards keeps the attribute's source.
     */
    public void setAttribute(int location, int size, int stride, int offset) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId[0]);
        GLES20.glVertexAttribPointer(location, size, GLES20.GL_FLOAT, false, stride, offset);
        GLES20.glEnableVertexAttribArray(location);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Nulling bufferId makes a second call skip the delete.
     */
    public void release() {
        if (bufferId != null) {
            GLES20.glDeleteBuffers(1, bufferId, 0);
            bufferId = null;
        }

        buffer = null;
        buffers = null;
    }
}
