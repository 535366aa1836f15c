/*
 * Empty holder class with no members, constructors or behaviour of its own.
 */
package com.zalsavo.faar.service.common;

public final class Defaults {
}
