/*
 * Builds a fixed-parameter HSV shader from three constant values passed to its superclass
 * constructor, with no shader code of its own.
 */
package jp.co.solnevan.android.apps.nyalancamera.filter;

import android.annotation.TargetApi;
import android.os.Build;

import com.sybevia.android.opengl.shader.GLES20HsvShader;

@TargetApi(Build.VERSION_CODES.FROYO)
public final class SunsetFilter extends GLES20HsvShader {

	public SunsetFilter() {
		super(359f, .41f, .05f);
	}

}
