package com.dorrizo.usercontext.engine.server;

/**
 * The prediction service the context service hands out; no member is called yet.
 */
public interface PredictionService {
}
