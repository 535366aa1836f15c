/*
 * Implements refresh by passing the callback straight to AuthenticatedHttpClient.rejectClientOnly;
 * this class sends no request of its own.
 */
package com.zalsavo.faar.service.content;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.http.AuthenticatedHttpClient;

public final class ContentRefresherImpl implements ContentRefresher {

    /**
     * {@inheritDoc}
     */
    @Override
    public void refresh(ResultCallback<Void> callback) {
        AuthenticatedHttpClient.rejectClientOnly(callback);
    }
}
