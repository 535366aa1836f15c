package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

/**
 * OpenGL ES 2.0 shader: draws one input texture over the whole target through a vertex and a fragment shader.
 *
 * <p>The vertex shader gets attributes {@code aPosition} (clip x, y) and {@code aTextureCoord} (s, t) and passes the
 * coordinate on as {@code vTextureCoord}; the fragment shader samples the input as {@code sTexture}. Texture
 * coordinate (0, 0) is at clip (-1, -1). The chain keeps images with their top row at t = 0, so a bitmap, a
 * framebuffer written by a shader and the pixels read back from it all stand the same way up.</p>
 *
 * <p>All methods but the constructors run on the GL thread: {@link #setup()} once a context is current,
 * {@link #setFrameSize(int, int)} when the output size changes, {@link #draw(int)} per frame, {@link #release()} at
 * the end.</p>
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20Shader {

    public static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "gl_Position = aPosition;\n" +
            "vTextureCoord = aTextureCoord.xy;\n" +
            "}\n";

    public static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "void main() {\n" +
            "gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    /** x, y, s, t of the four corners, as a triangle strip. */
    private static final float[] VERTICES = {
            -1.0f, -1.0f, 0.0f, 0.0f,
            1.0f, -1.0f, 1.0f, 0.0f,
            -1.0f, 1.0f, 0.0f, 1.0f,
            1.0f, 1.0f, 1.0f, 1.0f,
    };

    private static final int FLOAT_SIZE = 4;
    private static final int VERTEX_STRIDE = 4 * FLOAT_SIZE;
    private static final int TEXTURE_COORD_OFFSET = 2 * FLOAT_SIZE;

    private final String mVertexShaderSource;
    private final String mFragmentShaderSource;

    private int mProgram;
    private int mVertexShader;
    private int mFragmentShader;
    private int mVertexBufferName;

    private int mFrameWidth;
    private int mFrameHeight;

    private final HashMap<String, Integer> mHandleMap = new HashMap<String, Integer>();

    /**
     * A pass-through shader: draws the input as it is.
     */
    public GLES20Shader() {
        this(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public GLES20Shader(String vertexShaderSource, String fragmentShaderSource) {
        mVertexShaderSource = vertexShaderSource;
        mFragmentShaderSource = fragmentShaderSource;
    }

    /**
     * Compiles and links the program and loads the vertices, in the current context. Names made in an earlier
     * context are forgotten, not deleted: they went with their context.
     * @throws IllegalStateException when a shader doesn't compile or the program doesn't link.
     */
    public void setup() {
        mHandleMap.clear();
        mVertexShader = loadShader(GLES20.GL_VERTEX_SHADER, mVertexShaderSource);
        mFragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, mFragmentShaderSource);
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, mVertexShader);
        GLES20.glAttachShader(mProgram, mFragmentShader);
        GLES20.glLinkProgram(mProgram);
        final int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            final String log = GLES20.glGetProgramInfoLog(mProgram);
            release();
            throw new IllegalStateException("Could not link program: " + log);
        }

        final float[] vertices = getVertices();
        final FloatBuffer buffer = ByteBuffer.allocateDirect(vertices.length * FLOAT_SIZE)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(vertices).position(0);
        final int[] names = new int[1];
        GLES20.glGenBuffers(1, names, 0);
        mVertexBufferName = names[0];
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferName);
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.length * FLOAT_SIZE, buffer, GLES20.GL_STATIC_DRAW);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
    }

    /**
     * Sets the size of the output in pixels.
     */
    public void setFrameSize(int width, int height) {
        mFrameWidth = width;
        mFrameHeight = height;
    }

    protected int getFrameWidth() {
        return mFrameWidth;
    }

    protected int getFrameHeight() {
        return mFrameHeight;
    }

    /**
     * Draws the input texture into the bound framebuffer (viewport as set by the caller).
     */
    public void draw(int texName) {
        GLES20.glUseProgram(mProgram);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mVertexBufferName);
        final int position = getHandle("aPosition");
        GLES20.glEnableVertexAttribArray(position);
        GLES20Compat.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE, 0);
        final int textureCoord = getHandle("aTextureCoord");
        GLES20.glEnableVertexAttribArray(textureCoord);
        GLES20Compat.glVertexAttribPointer(textureCoord, 2, GLES20.GL_FLOAT, false, VERTEX_STRIDE,
                TEXTURE_COORD_OFFSET);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), texName);
        GLES20.glUniform1i(getHandle("sTexture"), 0);

        onDraw();

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(textureCoord);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureTarget(), 0);
    }

    /**
     * Sets the subclass's own uniforms and textures; runs with the program in use, just before drawing.
     */
    protected void onDraw() {
    }

    /**
     * @return the texture target the input is bound to.
     */
    protected int getTextureTarget() {
        return GLES20.GL_TEXTURE_2D;
    }

    /**
     * @return x, y, s, t of the four corners of the triangle strip.
     */
    protected float[] getVertices() {
        return VERTICES;
    }

    /**
     * Deletes the program, the shaders and the vertex buffer.
     */
    public void release() {
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
        GLES20.glDeleteShader(mVertexShader);
        mVertexShader = 0;
        GLES20.glDeleteShader(mFragmentShader);
        mFragmentShader = 0;
        GLES20.glDeleteBuffers(1, new int[] { mVertexBufferName }, 0);
        mVertexBufferName = 0;
        mHandleMap.clear();
    }

    /**
     * @return the location of the attribute or uniform called name in the program (looked up once).
     */
    protected final int getHandle(String name) {
        final Integer cached = mHandleMap.get(name);
        if (cached != null) {
            return cached;
        }
        int location = GLES20.glGetAttribLocation(mProgram, name);
        if (location == -1) {
            location = GLES20.glGetUniformLocation(mProgram, name);
        }
        if (location == -1) {
            throw new IllegalStateException("Could not get attrib or uniform location for " + name);
        }
        mHandleMap.put(name, location);
        return location;
    }

    private static int loadShader(int type, String source) {
        final int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        final int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            final String log = GLES20.glGetShaderInfoLog(shader);
            GLES20.glDeleteShader(shader);
            throw new IllegalStateException("Could not compile shader " + type + ": " + log);
        }
        return shader;
    }
}
