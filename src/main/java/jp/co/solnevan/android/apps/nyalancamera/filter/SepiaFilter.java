/*
 * Builds a fixed-parameter HSV shader by passing three constant values to its superclass
 * constructor, adding no shader code.
 */
package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.shader.GLES20HsvShader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class SepiaFilter extends GLES20HsvShader {

	public SepiaFilter() {
		super(359f, .15f, 0f);
	}

}
