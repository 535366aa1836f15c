package com.zalsavo.faar.protocol;

/**
 * A place the user made.
 */
public class PrivatePlace extends Place {
}
