/*
 * Builds a GL program from vertex and fragment shader source, given either as strings or read from
 * raw resources. Each shader is compiled and checked, then both are attached and the program is
 * linked. A linked program is also validated, and afterwards both shader objects are deleted
 * whatever the outcome. Callers get a program name, or 0 on link failure. All calls need a current
 * GL context.
 */
package com.b.glview.program;

import android.content.Context;
import android.opengl.GLES20;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class ShaderCompiler {
    /**
     * Shaders are deleted after linking; attached shaders live until the program is deleted.
     * Returns 0 when linking fails.
     */
    public static int createProgram(String vertexCode, String fragmentCode) {
        int programId = GLES20.glCreateProgram();
        int vertexShaderId = compileShader(GLES20.GL_VERTEX_SHADER, vertexCode);
        int fragmentShaderId = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentCode);

        final boolean linked = linkProgram(programId, vertexShaderId, fragmentShaderId);
        if (linked) {
            validateProgram(programId);
        }

        // glDeleteShader ignores a 0 name, so a shader that failed to compile is harmless here.
        GLES20.glDeleteShader(vertexShaderId);
        GLES20.glDeleteShader(fragmentShaderId);

        return linked ? programId : 0;
    }

    public static int createProgramFromResources(Context context, int vertexResourceId, int fragmentResourceId) {
        return createProgram(readRawResource(context, vertexResourceId), readRawResource(context, fragmentResourceId));
    }

    /**
     * Reads the resource line by line and appends a newline after each line, so preprocessor lines
     * stay separate. Bytes are decoded with the platform default charset. On any read error it
     * prints the stack trace and returns whatever was read, possibly an empty string, which is
     * then compiled.
     */
    private static String readRawResource(Context context, int resourceId) {
        final StringBuilder body = new StringBuilder();

        try (final InputStream inputStream = context.getResources().openRawResource(resourceId);
             final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
             final BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {

            String nextLine;

            while ((nextLine = bufferedReader.readLine()) != null) {
                body.append(nextLine);
                body.append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    /**
     * Returns 0 when GL cannot create a shader or compilation fails. A failed shader is deleted
     * first, and its info log is not read. That 0 is still passed on to attach and link.
     */
    private static int compileShader(int shaderType, String shaderCode) {
        final int shaderId = GLES20.glCreateShader(shaderType);
        if (shaderId != 0) {
            GLES20.glShaderSource(shaderId, shaderCode);
            GLES20.glCompileShader(shaderId);

            final int[] compileStatus = new int[1];
            GLES20.glGetShaderiv(shaderId, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

            if (compileStatus[0] == 0) {
                GLES20.glDeleteShader(shaderId);
                return 0;
            }
        } else {
            return 0;
        }
        return shaderId;
    }

    /**
     * On link failure the program is deleted here, which is why createProgram returns 0 instead of
     * programId.
     */
    private static boolean linkProgram(int programId, int vertexShaderId, int fragmentShaderId) {
        GLES20.glAttachShader(programId, vertexShaderId);
        GLES20.glAttachShader(programId, fragmentShaderId);
        GLES20.glLinkProgram(programId);

        final int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_LINK_STATUS, linkStatus, 0);

        if (linkStatus[0] == 0) {
            GLES20.glDeleteProgram(programId);
            return false;
        }
        return true;
    }

    /**
     * glValidateProgram checks against current GL state, so the result depends on what is bound
     * when createProgram runs.
     */
    private static void validateProgram(int programId) {
        GLES20.glValidateProgram(programId);

        final int[] validateStatus = new int[1];
        GLES20.glGetProgramiv(programId, GLES20.GL_VALIDATE_STATUS, validateStatus, 0);
    }
}
