/*
 * Chains shaders so that each one's output becomes the next one's input. Intermediate results go
 * into two framebuffers taken in turn, and only the last member draws into whatever framebuffer
 * was bound when draw began. setup must come before setFrameSize, since setup makes the
 * framebuffers that setFrameSize sizes.
 */
package com.sybevia.android.opengl;

import android.annotation.TargetApi;
import android.opengl.GLES20;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Shaders applied one after another: each draws the previous one's output (through two framebuffers used in turn),
 * and the last draws into the framebuffer that is bound when the group is drawn. A group may hold groups.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public class GLES20ShaderGroup extends GLES20Shader {

    private final List<GLES20Shader> mShaders;
    private final GLES20FramebufferObject[] mFramebuffers = new GLES20FramebufferObject[2];

    public GLES20ShaderGroup(GLES20Shader... shaders) {
        this(Arrays.asList(shaders));
    }

    /**
     * Copies the shaders, so later changes to the caller's collection leave the group alone.
     */
    public GLES20ShaderGroup(Collection<GLES20Shader> shaders) {
        mShaders = new ArrayList<GLES20Shader>(shaders);
    }

    @Override
    public void setup() {
        // New framebuffers for the new context (setFrameSize sizes them).
        for (int i = 0; i < mFramebuffers.length; i++) {
            mFramebuffers[i] = new GLES20FramebufferObject();
        }
        for (GLES20Shader shader : mShaders) {
            shader.setup();
        }
    }

    @Override
    public void setFrameSize(int width, int height) {
        super.setFrameSize(width, height);
        for (GLES20Shader shader : mShaders) {
            shader.setFrameSize(width, height);
        }
        for (GLES20FramebufferObject framebuffer : mFramebuffers) {
            framebuffer.setup(width, height);
        }
    }

    @Override
    public void draw(int texName) {
        final int[] target = new int[1];
        // Saved before the loop, because binding the group's own framebuffers changes the binding
        // that the last shader must draw into.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, target, 0);
        int input = texName;
        final int last = mShaders.size() - 1;
        for (int i = 0; i <= last; i++) {
            if (i < last) {
                // Alternating means a shader never reads the texture it writes: with three
                // shaders, the first draws texName into framebuffer 0, the second reads that into
                // framebuffer 1, and the third reads framebuffer 1 into the saved target. With no
                // shaders, nothing is drawn.
                final GLES20FramebufferObject framebuffer = mFramebuffers[i % 2];
                framebuffer.bind();
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
                mShaders.get(i).draw(input);
                input = framebuffer.getTexName();
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, target[0]);
                mShaders.get(i).draw(input);
            }
        }
    }

    @Override
    public void release() {
        for (GLES20Shader shader : mShaders) {
            shader.release();
        }
        for (GLES20FramebufferObject framebuffer : mFramebuffers) {
            // Null when setup never ran.
            if (framebuffer != null) {
                framebuffer.release();
            }
        }
    }
}
