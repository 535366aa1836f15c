package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.UserApplication;
import com.zalsavo.faar.service.LocationListener2;
import com.zalsavo.faar.service.Observer;

/**
 * Special {@link Observer} that is only observes when the user is deleted.
 * 
 */
public interface UserDeletionListener extends Observer<UserApplication>, LocationListener2
{

    /**
     * The user was deleted.
     */
    public void userDeleted();

    /**
     * An application of the user was loaded; only some deletion listeners act on it.
     */
    @Override
    default void notify(UserApplication application) {
    }

}
