package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

/**
 * A shader with a second input: the given texture, bound to unit 1 as {@code sTexture2} and sampled at the same
 * coordinate as {@code sTexture}. The texture is set up on the GL thread when it has no texture in the current
 * context yet; it is shared, so release() leaves it alone (its owner disposes of it).
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20TwoInputShader extends GLES20Shader {

    private final Texture mTexture;

    public GLES20TwoInputShader(String vertexShaderSource, String fragmentShaderSource, Texture texture) {
        super(vertexShaderSource, fragmentShaderSource);
        mTexture = texture;
    }

    public Texture getTexture() {
        return mTexture;
    }

    @Override
    public void setup() {
        super.setup();
        if (!GLES20.glIsTexture(mTexture.getTexName())) {
            mTexture.setup();
        }
    }

    @Override
    protected void onDraw() {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTexture.getTexName());
        GLES20.glUniform1i(getHandle("sTexture2"), 1);
    }
}
