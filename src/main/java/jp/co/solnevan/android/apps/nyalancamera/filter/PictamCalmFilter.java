/*
 * Brightens each camera frame with one linear tone curve per colour channel, then overlays a frame
 * picture. The group constructor receives the tone shader first and an alpha-blend shader built on
 * the pictam_frame_calm drawable second.
 */
package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.os.Build;

import com.sybevia.android.opengl.GLES20ImageResourceTexture;
import com.sybevia.android.opengl.GLES20Shader;
import com.sybevia.android.opengl.GLES20ShaderGroup;
import com.sybevia.android.opengl.shader.GLES20AlphaBlendShader;

import jp.co.solnevan.android.apps.nyalancamera.R;

@TargetApi(Build.VERSION_CODES.FROYO)
public class PictamCalmFilter extends GLES20ShaderGroup {

	/**
	 * Each channel c becomes c × 240/185 + 5/255 while alpha is kept. For example, 100/255 maps to
	 * about 134.7/255, and anything above about 192.7/255 goes past 1.0 with no clamp here.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying highp vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const highp float inMin = 10.0;" + // in  min
			"const highp float inMax = 195.0;" + // in  max
			"const highp float outMin = 15.0;" + // out min
			"const highp float outMax = 255.0;" + // out max
			"const highp float diffMin = (outMin - inMin) / 255.0;" +
			"const highp float ratio = (outMax - outMin) / (inMax - inMin);" +
			"void main() {" +
			"highp vec4 color = texture2D(sTexture, vTextureCoord);" +
			"color.r = color.r * ratio + diffMin;" +
			"color.g = color.g * ratio + diffMin;" +
			"color.b = color.b * ratio + diffMin;" +
			"gl_FragColor = color;" +
			"}";

	public PictamCalmFilter(final Resources res) {
		super(
			new PictamCalmShader(),
			new GLES20AlphaBlendShader(new GLES20ImageResourceTexture(res, R.drawable.pictam_frame_calm))
		);
	}


	static private final class PictamCalmShader extends GLES20Shader {
		public PictamCalmShader() {
			// The vertex stage passes aPosition through unchanged and feeds aTextureCoord.xy to
			// vTextureCoord, the varying the fragment code samples with.
			super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
		}
	}

}
