package com.fenrirel.profileengine;

/**
 * The profile engine the profile service hands out; no member is called yet.
 */
public interface ProfileEngine {
}
