package com.dorrizo.usercontext.client.core;

/**
 * Marks the start of the user-context client; creating one has no further effect.
 */
public class Initializer {
    public Initializer() {
    }
}
