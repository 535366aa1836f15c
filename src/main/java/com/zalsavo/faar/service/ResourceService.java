package com.zalsavo.faar.service;

/**
 * A service over a server resource of the given type.
 */
public interface ResourceService<T> {
}
