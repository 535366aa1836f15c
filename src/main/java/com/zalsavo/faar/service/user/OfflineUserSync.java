package com.zalsavo.faar.service.user;

import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.rest.http.AuthenticatedHttpClient;
import com.zalsavo.faar.service.user.data.CredentialsSource;
import com.zalsavo.faar.service.user.data.UserStore;

/**
 * A {@link UserSync} implementation that only works when the client is offline.
 * 
 */
public final class OfflineUserSync extends UserSyncBase {

    /**
     * Constructor
     * 
     * @param userStore {@link UserStore} instance
     * @param listener {@link CredentialsSource} instance
     */
    public OfflineUserSync(UserStore userStore, CredentialsSource listener) {
        // The listener argument is not kept.
        super(userStore);
    }

    /**
     * There is no server to sync with, so this does nothing.
     */
    @Override
    public final void sync() {
        // Nothing to do
    }

    @Override
    public final void deleteUser(ResultCallback<Void> callback) {
        // Deletion is always rejected here through the client-only error.
        AuthenticatedHttpClient.rejectClientOnly(callback);
    }

}
