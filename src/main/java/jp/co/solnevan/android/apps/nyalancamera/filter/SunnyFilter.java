/*
 * Warms each camera frame with a single shader and no frame overlay. Red is raised by 5/255 and
 * green and blue are lowered by 4/255, saturation is cut to 90% by mixing with grey, and then
 * 50/255 is added to every channel.
 */
package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.GLES20Shader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class SunnyFilter extends GLES20Shader {

	/**
	 * Luminance here comes from the already shifted colour. For example, 128/255 grey ends near r
	 * 0.715, g 0.683, b 0.683, with alpha kept.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
			"void main() {" +
				"lowp vec4 color = texture2D(sTexture, vTextureCoord);" +
				"color.r = color.r + (5.0 / 255.0);" +
				"color.g = color.g - (4.0 / 255.0);" +
				"color.b = color.b - (4.0 / 255.0);" +
				"lowp float luminance = dot(color.rgb, luminanceWeighting);" +
				"lowp vec3 grey = vec3(luminance);" +
				"color = vec4(mix(grey, color.rgb, 0.9), color.w);" +
				"gl_FragColor = vec4((color.rgb + vec3(50.0 / 255.0)), color.w);" +
			"}";

	public SunnyFilter() {
		super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
	}

}
