/*
 * Wraps one program built from two raw shader resources and holds its name for use, deletion and
 * uniform and attribute lookups. The uniform setters act on the program currently in use, not on
 * this object, so call use first. If linking failed, the name is 0.
 */
package com.b.glview.program;

import android.content.Context;
import android.opengl.GLES20;

public class ShaderProgram {
    private final int programId;

    public ShaderProgram(Context context, int vertexResourceId, int fragmentResourceId) {
        programId = ShaderCompiler.createProgramFromResources(context, vertexResourceId, fragmentResourceId);
    }

    public void use() {
        GLES20.glUseProgram(programId);
    }

    public void delete() {
        GLES20.glDeleteProgram(programId);
    }

    public void setUniformMatrix4(int uniform, float[] value) {
        GLES20.glUniformMatrix4fv(uniform, 1, false, value, 0);
    }

    public void setUniformFloat(int uniform, float value) {
        GLES20.glUniform1f(uniform, value);
    }

    public void setUniformInt(int uniform, int value) {
        GLES20.glUniform1i(uniform, value);
    }

    public int getUniformLocation(String uniformName) {
        return GLES20.glGetUniformLocation(programId, uniformName);
    }

    public int getAttribLocation(String attributeName) {
        return GLES20.glGetAttribLocation(programId, attributeName);
    }
}
