package com.zalsavo.faar.service;

/**
 * Base of the resource services.
 */
public abstract class AbstractResourceService<T> implements ResourceService<T> {
}
