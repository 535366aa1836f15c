/*
 * Builds a 3x3 emboss kernel from an intensity, which defaults to 1, for the convolution base
 * shader.
 */
package com.sybevia.android.opengl.shader;

public class GLES20EmbossShader extends GLES20Threex3ConvolutionShader {

    private float mIntensity;

    public GLES20EmbossShader() {
        setIntensity(1.0f);
    }

    public float getIntensity() {
        return mIntensity;
    }

    public void setIntensity(float intensity) {
        mIntensity = intensity;
        // An intensity of 0 leaves only the centre 1, which is an identity kernel.
        setConvolutionKernel(new float[] {
                -2.0f * intensity, -intensity, 0.0f,
                -intensity,        1.0f,        intensity,
                0.0f,         intensity,        2.0f * intensity,
        });
    }

}
