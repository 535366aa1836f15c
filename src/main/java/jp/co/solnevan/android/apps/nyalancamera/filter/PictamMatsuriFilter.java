/*
 * Stretches contrast, scales green and blue down for a warm tint, and lifts brightness in each
 * camera frame, then overlays a frame picture. The group receives the tone shader first and an
 * alpha-blend shader built on the pictam_frame_matsuri drawable second.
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
public final class PictamMatsuriFilter extends GLES20ShaderGroup {

	/**
	 * Levels 65..190 are stretched onto 0..1, so values outside that range fall below 0 or rise
	 * above 1. Then green is scaled by 230/255, blue by 185/255, and 35/255 is added to all three.
	 * For example, 128/255 ends near r 0.641, g 0.592, b 0.503, with alpha unchanged. The pieces
	 * join with no line breaks, so a // comment inside them would cut off the rest of the shader.
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying highp vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const highp float tone = 65.0;" + // 色調
			"const highp float brightness = 35.0 / 255.0;" + // 明度
			"const highp float tr = 255.0 / 255.0;" + // table 
			"const highp float tg = 230.0 / 255.0;" +
			"const highp float tb = 185.0 / 255.0;" +
			"void main() {" +
			"highp vec4 color = texture2D(sTexture, vTextureCoord);" +
			"color.r = (color.r * 255.0 - tone) / (255.0 - 2.0 * tone);" + // レベル調整
			"color.g = (color.g * 255.0 - tone) / (255.0 - 2.0 * tone);" +
			"color.b = (color.b * 255.0 - tone) / (255.0 - 2.0 * tone);" +
			"color.r = color.r * tr;" + // トーンカーブ
			"color.g = color.g * tg;" +
			"color.b = color.b * tb;" +
			"gl_FragColor = vec4((color.rgb + vec3(brightness)), color.w);" +
			"}";

	public PictamMatsuriFilter(final Resources res) {
		super(
				new PictamMatsuriShader(),
				new GLES20AlphaBlendShader(
						new GLES20ImageResourceTexture(res, R.drawable.pictam_frame_matsuri)
			)
		);
	}

	static private final class PictamMatsuriShader extends GLES20Shader {
		public PictamMatsuriShader() {
			// Unlike FRAGMENT_SHADER, this vertex source ends each statement with \n. Both stages
			// share the vTextureCoord varying.
			super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
		}
	}

}
