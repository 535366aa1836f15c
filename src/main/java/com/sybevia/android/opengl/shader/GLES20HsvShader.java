/*
 * Recolours each pixel in HSV: the fragment shader converts the input to hue, saturation and
 * value, replaces hue and saturation with the fixed ones, shifts the value and converts back,
 * keeping alpha. The three settings are fixed at construction and sent as one vec3 uniform before
 * each draw.
 */
package com.sybevia.android.opengl.shader;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

/**
 * Colourise: each pixel takes the given hue (degrees) and saturation (0-1), keeps its brightness and has value
 * added to it (clamped to 0-1).
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20HsvShader extends GLES20Shader {

    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "uniform lowp sampler2D sTexture;\n" +
            "uniform mediump vec3 uHsv;\n" +
            "vec3 rgb2hsv(vec3 c) {\n" +
                "vec4 K = vec4(0.0, -1.0 / 3.0, 2.0 / 3.0, -1.0);\n" +
                "vec4 p = mix(vec4(c.bg, K.wz), vec4(c.gb, K.xy), step(c.b, c.g));\n" +
                "vec4 q = mix(vec4(p.xyw, c.r), vec4(c.r, p.yzx), step(p.x, c.r));\n" +
                "float d = q.x - min(q.w, q.y);\n" +
                "float e = 1.0e-10;\n" +
                "return vec3(abs(q.z + (q.w - q.y) / (6.0 * d + e)), d / (q.x + e), q.x);\n" +
            "}\n" +
            "vec3 hsv2rgb(vec3 c) {\n" +
                "vec4 K = vec4(1.0, 2.0 / 3.0, 1.0 / 3.0, 3.0);\n" +
                "vec3 p = abs(fract(c.xxx + K.xyz) * 6.0 - K.www);\n" +
                "return c.z * mix(K.xxx, clamp(p - K.xxx, 0.0, 1.0), c.y);\n" +
            "}\n" +
            "void main() {\n" +
                "lowp vec4 color = texture2D(sTexture, vTextureCoord);\n" +
                "vec3 hsv = rgb2hsv(color.rgb);\n" +
                "hsv = vec3(uHsv.x, uHsv.y, clamp(hsv.z + uHsv.z, 0.0, 1.0));\n" +
                "gl_FragColor = vec4(hsv2rgb(hsv), color.a);\n" +
            "}";

    private final float mHue;
    private final float mSaturation;
    /**
     * Added to the pixel's value, the largest of its red, green and blue, and then clamped, so -1
     * gives black.
     */
    private final float mValue;

    /**
     * @param hue the hue to give, in degrees (0-360).
     * @param saturation the saturation to give (0-1).
     * @param value the brightness to add (-1 to 1).
     */
    public GLES20HsvShader(float hue, float saturation, float value) {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
        mHue = hue;
        mSaturation = saturation;
        mValue = value;
    }

    @Override
    protected void onDraw() {
        // The shader takes hue as a fraction of a turn, so degrees are wrapped and divided: 450
        // gives 90 and then 0.25. A negative hue keeps its sign under %, so -90 gives -0.25, and
        // the shader's fract wraps that to 0.75, the same as 270.
        GLES20.glUniform3f(getHandle("uHsv"), (mHue % 360f) / 360f, mSaturation, mValue);
    }
}
