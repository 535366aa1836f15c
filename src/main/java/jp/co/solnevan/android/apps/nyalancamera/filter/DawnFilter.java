package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class DawnFilter extends GLES20Shader {

	/**
	 * Contrast halved around 0.5 and lifted by 30/255 (a morning mist), with blue +10/255.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
			"void main() {" +
				"lowp vec4 color = texture2D(sTexture, vTextureCoord);" +
				"color.rgb = (color.rgb - vec3(0.5)) * 0.5 + vec3(0.5);" +
				"color.b = color.b + (10.0 / 255.0);" +
				"gl_FragColor = vec4((color.rgb + vec3(30.0 / 255.0)), color.w);" +
			"}";

	public DawnFilter() {
		super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
	}

}
