/*
 * Stretches contrast and then raises each channel to a fixed floor, which gives dark areas a red
 * cast, before a frame picture is overlaid. The group receives the tone shader first and an
 * alpha-blend shader built on the pictam_frame_nostalgia drawable second.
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
public final class PictamNostalgiaFilter extends GLES20ShaderGroup {

	/**
	 * Levels 15..240 are mapped onto 0..1, and anything below 15/255 turns negative until the
	 * floors lift it. The floors are 100/255 for red and 10/255 for green and blue. So black ends
	 * near (0.392, 0.039, 0.039), while 128/255 maps to 0.502 and clears every floor unchanged.
	 * Alpha is kept.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying highp vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const highp float tone = 15.0;" + // 色調
			"const highp float ra = 100.0 / 255.0;" + // table 
			"const highp float ga = 10.0 / 255.0;" +
			"const highp float ba = 10.0 / 255.0;" +
			"void main() {" +
			"highp vec4 color = texture2D(sTexture, vTextureCoord);" +
			"color.r = (color.r * 255.0 - tone) / (255.0 - 2.0 * tone);" + // レベル調整
			"color.g = (color.g * 255.0 - tone) / (255.0 - 2.0 * tone);" +
			"color.b = (color.b * 255.0 - tone) / (255.0 - 2.0 * tone);" +
			"color.r = (color.r < ra ? ra : color.r);" + // レベルアウト切り取り
			"color.g = (color.g < ga ? ga : color.g);" +
			"color.b = (color.b < ba ? ba : color.b);" +
			"gl_FragColor = color;" +
			"}";

	public PictamNostalgiaFilter(final Resources res) {
		super(
				new PictamNostalgiaShader(),
				new GLES20AlphaBlendShader(
						new GLES20ImageResourceTexture(res, R.drawable.pictam_frame_nostalgia)
			)
		);
	}

	static private final class PictamNostalgiaShader extends GLES20Shader {
		public PictamNostalgiaShader() {
			// Pass-through vertex stage; vTextureCoord carries aTextureCoord.xy to the fragment
			// code.
			super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
		}
	}

}
