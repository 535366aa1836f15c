/*
 * Provides the user access and deletion listeners that UserSync implementations share. getUser
 * reads straight from the UserStore on every call, and subclasses call notifyUserDeleted once a
 * deletion completes. Listeners and sync callbacks are kept in plain lists that are filled through
 * the add methods.
 */
package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.user.data.UserStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Base implementation for a {@link UserSync}
 * 
 */
public abstract class UserSyncBase implements UserSync {
    private org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(UserSyncBase.class);

    private final UserStore userStore;
    private final List<UserDeletionListener> userListeners;
    private final List<ResultCallback<?>> syncCallbacks;

    /**
     * Constructor
     * 
     * @param userStore {@link UserStore} instance
     */
    public UserSyncBase(UserStore userStore) {
        this.userStore = userStore;
        userListeners = new ArrayList<UserDeletionListener>();
        syncCallbacks = new ArrayList<ResultCallback<?>>();
    }

    @Override
    public final void addUserListener(UserDeletionListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice.
        userListeners.add(listener);
    }

    @Override
    public final void addSyncCallback(ResultCallback<?> callback) {
        syncCallbacks.add(callback);
    }

    @Override
    public final User getUser() {
        return userStore.getUser();
    }

    /**
     * Notifies any {@link UserDeletionListener}s that the user was deleted
     */
    protected final void notifyUserDeleted() {
        // Listeners run in the order they were added; an exception from one is logged and the rest
        // are still notified.
        for (UserDeletionListener next : userListeners) {
            try {
                next.userDeleted();
            } catch (Exception e) {
                LOG.error("Listener failed", e);
            }
        }
    }

}
