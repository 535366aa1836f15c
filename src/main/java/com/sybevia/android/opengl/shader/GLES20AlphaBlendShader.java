/*
 * Blends a shared overlay texture over the input: each pixel's colour moves toward the overlay's
 * by overlay alpha times the mix, and the input's alpha is kept.
 */
package com.sybevia.android.opengl.shader;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import com.sybevia.android.opengl.GLES20TwoInputShader;
import com.sybevia.android.opengl.Texture;

/**
 * Draws the texture over the input by its alpha, scaled by the mix (0: input only, 1: full overlay); the input's
 * alpha is kept.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20AlphaBlendShader extends GLES20TwoInputShader {

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "uniform lowp sampler2D sTexture2;\n" +
            "uniform lowp float uMix;\n" +
            "void main() {\n" +
                "lowp vec4 base = texture2D(sTexture, vTextureCoord);\n" +
                "lowp vec4 overlay = texture2D(sTexture2, vTextureCoord);\n" +
                "gl_FragColor = vec4(mix(base.rgb, overlay.rgb, overlay.a * uMix), base.a);\n" +
            "}";

    /**
     * For example, overlay alpha 0.8 with this default moves the colour 40% of the way to the
     * overlay, and where overlay alpha is 0 the input shows unchanged.
     */
    private float mMix = 0.5f;

    public GLES20AlphaBlendShader(Texture texture) {
        super(VERTEX_SHADER, FRAGMENT_SHADER, texture);
    }

    public void setMix(float mix) {
        mMix = mix;
    }

    @Override
    protected void onDraw() {
        // Binds the overlay to unit 1 and sets sTexture2 first; without it, sTexture2 would not be
        // set to the overlay.
        super.onDraw();
        GLES20.glUniform1f(getHandle("uMix"), mMix);
    }
}
