package com.zalsavo.faar.service.user;

/**
 * Marker of the classes that hold a client of the service.
 */
public interface ClientHolder {
}
