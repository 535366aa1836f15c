/*
 * Empty configuration type with no fields or behaviour.
 */
package com.zalsavo.faar.service.rest;

public final class RestConfig {
}
