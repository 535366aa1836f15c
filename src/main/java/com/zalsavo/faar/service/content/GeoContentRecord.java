package com.zalsavo.faar.service.content;

/**
 * Content found for a place, with the time it was found.
 */
public class GeoContentRecord extends ContentRecord {
}
