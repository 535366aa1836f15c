/*
 * Declares an empty abstract base type whose subclasses are serializable.
 */
package com.dorrizo.usercontext.protocol;

import java.io.Serializable;

public abstract class GeoFence implements Serializable {

}
