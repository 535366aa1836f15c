package com.sybevia.android.opengl.shader;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

/**
 * 3x3 convolution: each pixel becomes the weighted sum of itself and its eight neighbours (alpha kept). The kernel
 * is given row by row, top row first.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20Threex3ConvolutionShader extends GLES20Shader {

    private static final String FRAGMENT_SHADER =
            "precision highp float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "uniform mediump mat3 uKernel;\n" +
            "uniform highp vec2 uTexel;\n" +
            "void main() {\n" +
                "highp vec2 dx = vec2(uTexel.x, 0.0);\n" +
                "highp vec2 dy = vec2(0.0, uTexel.y);\n" +
                "mediump vec4 center = texture2D(sTexture, vTextureCoord);\n" +
                // uKernel[column][row]; t grows downwards, so row 0 is above.
                "mediump vec3 sum = texture2D(sTexture, vTextureCoord - dx - dy).rgb * uKernel[0][0]\n" +
                "+ texture2D(sTexture, vTextureCoord - dy).rgb * uKernel[1][0]\n" +
                "+ texture2D(sTexture, vTextureCoord + dx - dy).rgb * uKernel[2][0]\n" +
                "+ texture2D(sTexture, vTextureCoord - dx).rgb * uKernel[0][1]\n" +
                "+ center.rgb * uKernel[1][1]\n" +
                "+ texture2D(sTexture, vTextureCoord + dx).rgb * uKernel[2][1]\n" +
                "+ texture2D(sTexture, vTextureCoord - dx + dy).rgb * uKernel[0][2]\n" +
                "+ texture2D(sTexture, vTextureCoord + dy).rgb * uKernel[1][2]\n" +
                "+ texture2D(sTexture, vTextureCoord + dx + dy).rgb * uKernel[2][2];\n" +
                "gl_FragColor = vec4(sum, center.a);\n" +
            "}";

    /** Column-major (as GL takes a mat3): element [column * 3 + row]. */
    private final float[] mKernel = { 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f };

    public GLES20Threex3ConvolutionShader() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /**
     * @param kernel nine weights, row by row from the top left.
     */
    public void setConvolutionKernel(float[] kernel) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                mKernel[column * 3 + row] = kernel[row * 3 + column];
            }
        }
    }

    @Override
    protected void onDraw() {
        GLES20.glUniformMatrix3fv(getHandle("uKernel"), 1, false, mKernel, 0);
        GLES20.glUniform2f(getHandle("uTexel"), 1f / Math.max(1, getFrameWidth()),
                1f / Math.max(1, getFrameHeight()));
    }
}
