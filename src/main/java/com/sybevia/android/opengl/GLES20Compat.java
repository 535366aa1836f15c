package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.os.Build;

/**
 * OpenGL ES 2.0 Compatible Interface.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class GLES20Compat {

    static {
        // Loaded when the class initialises; if the library is missing, first use throws
        // UnsatisfiedLinkError.
        System.loadLibrary("sybevia-gles20");
    }

    /**
     * Takes the pointer as an int rather than a Buffer.
     */
    public native static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int pointer);

    public final static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    public final static int GL_HALF_FLOAT_OES = 0x8D61;

}
