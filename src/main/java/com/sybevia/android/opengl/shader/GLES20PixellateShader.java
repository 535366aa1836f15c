package com.sybevia.android.opengl.shader;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

/**
 * Mosaic: the image in square blocks, each the colour at its centre.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20PixellateShader extends GLES20Shader {

    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "uniform highp vec2 uBlockSize;\n" +
            "void main() {\n" +
                "highp vec2 coord = vTextureCoord - mod(vTextureCoord, uBlockSize) + 0.5 * uBlockSize;\n" +
                "gl_FragColor = texture2D(sTexture, coord);\n" +
            "}";

    /** Blocks across the longer side of the image. */
    private static final float BLOCKS = 40f;

    public GLES20PixellateShader() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    @Override
    protected void onDraw() {
        // The block is square in pixels, so as a fraction of each side it differs when the image isn't square.
        final float size = Math.max(getFrameWidth(), getFrameHeight()) / BLOCKS;
        GLES20.glUniform2f(getHandle("uBlockSize"), size / Math.max(1, getFrameWidth()),
                size / Math.max(1, getFrameHeight()));
    }
}
