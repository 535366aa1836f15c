package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class MemoryFilter extends GLES20Shader {

	/**
	 * A faded print: 40% toward the luminance, red +20/255 and blue -20/255, and the corners darkened by
	 * up to 30% with the distance from the centre.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
			"void main() {" +
				"lowp vec4 color = texture2D(sTexture, vTextureCoord);" +
				"lowp float luminance = dot(color.rgb, luminanceWeighting);" +
				"color = vec4(mix(vec3(luminance), color.rgb, 0.6), color.w);" +
				"color.r = color.r + (20.0 / 255.0);" +
				"color.b = color.b - (20.0 / 255.0);" +
				"lowp float vignette = 1.0 - 0.3 * smoothstep(0.3, 0.75, distance(vTextureCoord, vec2(0.5)));" +
				"gl_FragColor = vec4(color.rgb * vignette, color.w);" +
			"}";

	public MemoryFilter() {
		super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
	}

}
