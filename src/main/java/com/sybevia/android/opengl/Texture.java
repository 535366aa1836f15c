package com.sybevia.android.opengl;

/**
 * Texture.
 */
public interface Texture {

    /**
     * Name of the OpenGL texture object, as passed to glBindTexture.
     */
    int getTexName();

    int getWidth();

    int getHeight();

    /**
     * Initialize the texture.
     */
    void setup();

    /**
     * Release the resource.
     */
    void release();

}
