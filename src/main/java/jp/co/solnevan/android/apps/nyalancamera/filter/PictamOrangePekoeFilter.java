/*
 * Gives each camera frame a warm, partly desaturated look and then overlays a frame picture. The
 * colour shader runs a fixed chain per pixel: a linear tone curve, per-channel scaling, channel
 * floors, a mix back toward grey, and a brightness lift. The group receives this shader first and
 * an alpha-blend shader built on the pictam_frame_orange_pekoe drawable second.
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
public class PictamOrangePekoeFilter extends GLES20ShaderGroup {

	/**
	 * The tone curve is c × 255/155 − 45/255. Then green is scaled by 248/255 and blue by 217/255,
	 * red is floored at 0.6 and green and blue at 30/255, the result is mixed 40% grey to 60%
	 * colour, and 25/255 is added. The const alpha sets both the floors and the mix weight.
	 * Luminance is read before any change, so the grey keeps the source brightness. For example,
	 * 128/255 grey ends near (0.688, 0.678, 0.630).
	 */
	private static final String FRAGMENT_SHADER =
			"precision highp float;" +
			"varying highp vec2 vTextureCoord;" +
			"uniform lowp sampler2D sTexture;" +
			"const highp float inMin = 45.0;" + // in  min
			"const highp float inMax = 200.0;" + // in  max
			"const highp float outMin = 0.0;" + // out min
			"const highp float outMax = 255.0;" + // out max
			"const highp float diffMin = (outMin - inMin) / 255.0;" +
			"const highp float ratio = (outMax - outMin) / (inMax - inMin);" +
			"const highp float tr = 255.0 / 255.0;" + // table 
			"const highp float tg = 248.0 / 255.0;" +
			"const highp float tb = 217.0 / 255.0;" +
			"const lowp float alpha = 0.6;" + // アルファ
			"const highp float ra = 255.0 * alpha / 255.0;" + // table
			"const highp float ga =  50.0 * alpha / 255.0;" +
			"const highp float ba =  50.0 * alpha / 255.0;" +
			"const mediump vec3 luminanceWeighting = vec3(0.2125, 0.7154, 0.0721);" +
			"const highp float brightness = 25.0 / 255.0;" + // 明度
			"void main() {" +
			"highp vec4 color = texture2D(sTexture, vTextureCoord);" +
			"lowp float luminance = dot(color.rgb, luminanceWeighting);" +
			"lowp vec3 gray = vec3(luminance);" +
			"color.r = color.r * ratio + diffMin;" + // トーンカーブ
			"color.g = color.g * ratio + diffMin;" +
			"color.b = color.b * ratio + diffMin;" +
			"color.r = color.r * tr;" +
			"color.g = color.g * tg;" +
			"color.b = color.b * tb;" +
			"color.r = (color.r < ra ? ra : color.r);" + // レベルアウトの切り取り
			"color.g = (color.g < ga ? ga : color.g);" +
			"color.b = (color.b < ba ? ba : color.b);" +
			"color = vec4(mix(gray, color.rgb, alpha), color.a);" +
			"gl_FragColor = vec4((color.rgb + vec3(brightness)), color.w);" +
			"}";

	public PictamOrangePekoeFilter(final Resources res) {
		super(
			new PictamOrangePekoeShader(),
			new GLES20AlphaBlendShader(new GLES20ImageResourceTexture(res, R.drawable.pictam_frame_orange_pekoe))
		);
	}


	static private final class PictamOrangePekoeShader extends GLES20Shader {
		public PictamOrangePekoeShader() {
			// Pass-through vertex stage; the varying name must match FRAGMENT_SHADER.
			super("attribute vec4 aPosition;\nattribute vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n", FRAGMENT_SHADER);
		}
	}

}
