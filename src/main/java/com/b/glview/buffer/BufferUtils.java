/*
 * Wraps arrays in NIO buffers positioned at zero for GL upload: floats go into a direct
 * native-order buffer, and bytes are only wrapped on the heap.
 */
package com.b.glview.buffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BufferUtils {
    public static FloatBuffer toFloatBuffer(float[] array) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(array.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(array);
        buffer.position(0);
        return buffer;
    }

    public static ByteBuffer toByteBuffer(byte[] array) {
        ByteBuffer buffer = ByteBuffer.wrap(array);
        buffer.position(0);
        return buffer;
    }
}
