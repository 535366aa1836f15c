package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

/**
 * OpenGL ES 2.0 Compatible Interface.
 */
@TargetApi(Build.VERSION_CODES.ECLAIR)
public class GLES20Compat {

    /**
     * Takes the pointer as an int rather than a Buffer: an offset into the bound vertex buffer object.
     */
    public static void glVertexAttribPointer(int indx, int size, int type, boolean normalized, int stride, int pointer) {
        GLES20.glVertexAttribPointer(indx, size, type, normalized, stride, pointer);
    }

    public final static int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    public final static int GL_HALF_FLOAT_OES = 0x8D61;

}
