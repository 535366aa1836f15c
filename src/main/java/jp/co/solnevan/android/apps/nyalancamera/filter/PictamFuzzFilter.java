/*
 * Shifts each colour channel of a camera frame by a small cosine-shaped amount, then overlays a
 * frame picture. The group constructor receives the tone shader first and an alpha-blend shader
 * built on the pictam_frame_fuzz drawable second.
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
public class PictamFuzzFilter extends GLES20ShaderGroup {

	/**
	 * sin(π/2 + πc) equals cos(πc), so each channel moves by −(1.96/127)·cos(πc)/255. That is at
	 * most about 0.015 of one 8-bit step: down below 0.5, up above it, and zero at exactly 0.5.
	 * Alpha is kept.
	 */
	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"varying highp vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const mediump float PI = 3.1415926535;" +
			"const mediump float rate = 1.4;" +
			"void main() {" +
			"mediump vec4 color = texture2D(sTexture, vTextureCoord);" +
			"color.r = (color.r * 255.0 - rate * rate / 127.0 * sin(PI / 2.0 + PI * color.r)) / 255.0;" + 
			"color.g = (color.g * 255.0 - rate * rate / 127.0 * sin(PI / 2.0 + PI * color.g)) / 255.0;" +
			"color.b = (color.b * 255.0 - rate * rate / 127.0 * sin(PI / 2.0 + PI * color.b)) / 255.0;" +
			"gl_FragColor = color;" +
			"}";

	public PictamFuzzFilter(final Resources res) {
		super(
			new PictamFuzzShader(),
			new GLES20AlphaBlendShader(new GLES20ImageResourceTexture(res, R.drawable.pictam_frame_fuzz))
		);
	}


	static private final class PictamFuzzShader extends GLES20Shader {
		public PictamFuzzShader() {
			// Same pass-through vertex stage; its vTextureCoord must keep the name and type
			// declared in FRAGMENT_SHADER.
			super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
		}
	}

}
