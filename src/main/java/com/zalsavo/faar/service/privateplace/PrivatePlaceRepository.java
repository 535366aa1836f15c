/*
 * Gives read access to the user's private places, which PpoiUploader turns into its upload.
 */
package com.zalsavo.faar.service.privateplace;

import com.zalsavo.faar.protocol.PrivatePlace;

import java.util.List;

/**
 * The user's private places.
 */
public interface PrivatePlaceRepository {
    List<PrivatePlace> getPrivatePlaces();
}
