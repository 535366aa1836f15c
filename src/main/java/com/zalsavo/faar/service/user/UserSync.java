package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ResultCallback;

/**
 * Interface that user sync implementations must adhere to.
 * 
 */
public interface UserSync {

    /**
     * Perform the user sync
     */
    void sync();

    /**
     * Delete the user
     * 
     * @param callback {@link ResultCallback} instance
     */
    void deleteUser(ResultCallback<Void> callback);

    /**
     * Add a user listener
     * 
     * @param listener {@link UserDeletionListener} instance
     */
    void addUserListener(UserDeletionListener listener);

    /**
     * Add a sync callback
     * 
     * @param callback {@link ResultCallback} instance
     */
    void addSyncCallback(ResultCallback<?> callback);

    /**
     * Obtain the {@link User} instance
     * 
     * @return {@link User} instance
     */
    User getUser();

}
