/*
 * Lets a GLSurfaceView create its EGL contexts for the OpenGL ES client version given at
 * construction, and destroy them again, throwing when EGL reports that a destroy failed.
 */
package com.sybevia.android.opengl;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * EGL context factory for a given OpenGL ES client version.
 */
public class DefaultContextFactory implements GLSurfaceView.EGLContextFactory {

    /** EGL_CONTEXT_CLIENT_VERSION, the attribute key (EGL 1.4). */
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;

    private final int mClientVersion;

    public DefaultContextFactory(int clientVersion) {
        mClientVersion = clientVersion;
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // The list is key, value, then the EGL_NONE terminator; EGL_NO_CONTEXT as the share
        // context means no GL objects are shared with any other context.
        final int[] attribList = { EGL_CONTEXT_CLIENT_VERSION, mClientVersion, EGL10.EGL_NONE };
        return egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribList);
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // eglGetError gives the code of the failed destroy, which goes into the exception message.
        if (!egl.eglDestroyContext(display, context)) {
            throw new RuntimeException("eglDestroyContex failed: " + egl.eglGetError());
        }
    }
}
