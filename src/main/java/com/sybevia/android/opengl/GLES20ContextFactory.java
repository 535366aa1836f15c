/*
 * Passes a fixed value of 2 to the DefaultContextFactory constructor and adds no other behaviour.
 */
package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * OpenGL ES 2.0 Context creating class.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class GLES20ContextFactory extends DefaultContextFactory {

    private static final int EGL_CONTEXT_CLIENT_VERSION = 2;

    public GLES20ContextFactory() {
        super(EGL_CONTEXT_CLIENT_VERSION);
    }

}
