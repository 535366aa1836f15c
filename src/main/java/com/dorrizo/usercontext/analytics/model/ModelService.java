package com.dorrizo.usercontext.analytics.model;

/**
 * The user-model service the context service hands out; no member is called yet.
 */
public interface ModelService {
}
