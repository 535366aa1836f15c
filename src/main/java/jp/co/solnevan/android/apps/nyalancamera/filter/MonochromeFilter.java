package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class MonochromeFilter extends GLES20Shader {

	/**
	 * Each pixel becomes its luminance (Rec. 709 weights); alpha is unchanged.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
			"void main() {" +
				"lowp vec4 color = texture2D(sTexture, vTextureCoord);" +
				"lowp float luminance = dot(color.rgb, luminanceWeighting);" +
				"gl_FragColor = vec4(vec3(luminance), color.w);" +
			"}";

	public MonochromeFilter() {
		super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
	}

}
