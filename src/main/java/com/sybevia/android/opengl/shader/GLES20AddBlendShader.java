/*
 * Adds the sampled colours of two textures for each fragment. It reuses the inherited
 * VERTEX_SHADER and passes the given texture to the two-input base shader.
 */
package com.sybevia.android.opengl.shader;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.GLES20TwoInputShader;
import com.sybevia.android.opengl.Texture;

@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20AddBlendShader extends GLES20TwoInputShader {

    /**
     * Channels are summed without scaling, so 0.6 plus 0.7 gives 1.3, which a normalized colour
     * buffer stores as 1.0.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "uniform lowp sampler2D sTexture2;\n" +
            "void main() {" +
                "lowp vec4 color1 = texture2D(sTexture,  vTextureCoord);\n" +
                "lowp vec4 color2 = texture2D(sTexture2, vTextureCoord);\n" +
                "gl_FragColor = color1 + color2;\n" +
            "}";

    public GLES20AddBlendShader(Texture texture) {
        super(VERTEX_SHADER, FRAGMENT_SHADER, texture);
    }

}
