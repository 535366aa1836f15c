package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class CloudyFilter extends GLES20Shader {

	/**
	 * Blue +8/255, red -6/255, then 30% toward the luminance and -20/255 overall: a dull, cool grey cast.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
			"void main() {" +
				"lowp vec4 color = texture2D(sTexture, vTextureCoord);" +
				"color.r = color.r - (6.0 / 255.0);" +
				"color.b = color.b + (8.0 / 255.0);" +
				"lowp float luminance = dot(color.rgb, luminanceWeighting);" +
				"color = vec4(mix(vec3(luminance), color.rgb, 0.7), color.w);" +
				"gl_FragColor = vec4((color.rgb - vec3(20.0 / 255.0)), color.w);" +
			"}";

	public CloudyFilter() {
		super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
	}

}
