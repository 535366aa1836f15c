/*
 * Stretches contrast and lifts brightness in each camera frame, then overlays a frame picture. The
 * group receives the tone shader first and an alpha-blend shader built on the
 * pictam_frame_telescope drawable second.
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
public class PictamTelescopeFilter extends GLES20ShaderGroup {

	/**
	 * Levels 50..205 are stretched onto 0..1, then 25/255 is added. For example, input 128/255
	 * gives 78/155 + 25/255 ≈ 0.601. Inputs under about 34.8/255 still end below 0 after the lift,
	 * and alpha is kept.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"varying highp vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const highp float tone = 50.0;" + // 色調
			"const highp float brightness = 25.0 / 255.0;" + // 明度
			"void main() {" +
			"highp vec4 color = texture2D(sTexture, vTextureCoord);" +
			"color.r = (color.r * 255.0 - tone) / (255.0 - 2.0 * tone);" + // レベル調整
			"color.g = (color.g * 255.0 - tone) / (255.0 - 2.0 * tone);" +
			"color.b = (color.b * 255.0 - tone) / (255.0 - 2.0 * tone);" +
			"gl_FragColor = vec4((color.rgb + vec3(brightness)), color.w);" +
			"}";

	public PictamTelescopeFilter(final Resources res) {
		super(
				new PictamTelescopeShader(),
				new GLES20AlphaBlendShader(new GLES20ImageResourceTexture(res, R.drawable.pictam_frame_telescope))
			);
	}


	static private final class PictamTelescopeShader extends GLES20Shader {
		public PictamTelescopeShader() {
			// Pass-through vertex stage feeding vTextureCoord to the fragment code.
			super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
		}
	}

}
