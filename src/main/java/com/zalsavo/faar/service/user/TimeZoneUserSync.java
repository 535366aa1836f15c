/*
 * Pushes the device time zone to the server when it differs from the one held in the ContextStore,
 * and deletes the registered user on the server. sync compares the stored zone with
 * TimeZone.getDefault, asks the UserRequestThrottle for permission, and saves the zone back into
 * the ContextStore only after a successful response. deleteUser sends a delete request; on
 * success, or on a 400, 401 or 404 reply, it clears the UserStore and notifies deletion listeners
 * through UserSyncBase before reporting success to the caller.
 */
package com.zalsavo.faar.service.user;

import com.zalsavo.faar.protocol.User;
import com.zalsavo.faar.service.ConfigStore;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.common.Defaults;
import com.zalsavo.faar.service.rest.http.DeleteUserRequest;
import com.zalsavo.faar.service.rest.http.PpoiRequest;
import com.zalsavo.faar.service.rest.http.RequestFactory;
import com.zalsavo.faar.service.user.data.CredentialsSource;
import com.zalsavo.faar.service.user.data.UserStore;
import com.dorrizo.usercontext.protocol.ContextConnectorError;
import com.dorrizo.usercontext.store.ContextStore;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * {@link UserSync} implementation that updates the time zone and deletes the user on the server.
 * 
 */
public class TimeZoneUserSync extends UserSyncBase {

    private static final org.slf4j.Logger LOG = org.slf4j.LoggerFactory.getLogger(TimeZoneUserSync.class);

    private final RequestFactory httpClient;
    private final UserStore userStore;
    private final ConfigStore clientSession;

    private ContextStore contextStore;

    private Defaults timeZoneProvider;

    private UserRequestThrottle throttle;
    private List<String> pendingZones = new ArrayList<String>();

    /**
     * Constructor
     * 
     * @param httpClient {@link RequestFactory} instance
     * @param userStore {@link UserStore} instance
     * @param clientSession {@link ConfigStore} instance
     * @param listener {@link CredentialsSource} instance
     * @param contextStore {@link ContextStore} instance
     * @param timeZoneProvider {@link Defaults} instance
     * @param throttle {@link UserRequestThrottle} instance
     */
    public TimeZoneUserSync(RequestFactory httpClient, UserStore userStore,
                            ConfigStore clientSession, CredentialsSource listener,
                            ContextStore contextStore, Defaults timeZoneProvider,
                            UserRequestThrottle throttle) {
        super(userStore);
        this.httpClient = httpClient;
        this.userStore = userStore;
        this.clientSession = clientSession;
        this.contextStore = contextStore;
        this.timeZoneProvider = timeZoneProvider;
        this.throttle = throttle;
    }

    @Override
    public final void sync() {
        // A null stored zone counts as different, so the first sync on a device always reaches the
        // throttle.
        String fromContext = contextStore.getTimeZone();
        String current = TimeZone.getDefault().getID();
        // only sync when the stored time zone differs and the throttle allows another request
        if (fromContext == null || !fromContext.equals(current)) {
            // allowRequest records this attempt even when it returns false, so repeated denied
            // calls keep the throttle's window full.
            if (throttle.allowRequest()) {
                final PpoiRequest request = new PpoiRequest(httpClient);
                pendingZones.add(current);
                String token = clientSession.tokenFor("timezone");
                // The request carries the token scoped to timezone and a null second argument. The
                // zone is saved only on success; a failure is just logged, so a later sync tries
                // again if the throttle allows it.
                request.send(token, null, new ResultCallback() {

                    @Override
                    public final void success(Object response) {
                        contextStore.saveTimeZone();
                    }

                    @Override
                    public final void failure(int statusCode, String message) {
                        LOG.error("Failed to update time zone: " + message);
                    }
                });
            }
        }
    }

    @Override
    public final void deleteUser(final ResultCallback<Void> callback) {
        User user = getUser();

        // When no user is stored, no request is sent and the caller receives
        // NOT_REGISTERED_ERROR's code and message at once.
        if (user == null) {
            callback.failure(ContextConnectorError.NOT_REGISTERED_ERROR.getErrorCode(),
                             ContextConnectorError.NOT_REGISTERED_ERROR.getErrorMessage());
        } else {
            final DeleteUserRequest request = new DeleteUserRequest(httpClient);

            String token = clientSession.getToken();
            request.send(token, new ResultCallback() {

                @Override
                public final void success(Object response) {
                    // Local data is cleared before listeners are notified, and the caller's
                    // callback comes last, after every listener has run.
                    userStore.clear();

                    notifyUserDeleted();

                    callback.success(null);
                }

                @Override
                public final void failure(int statusCode, String message) {
                    // These statuses are treated as the user already being gone, so the same local
                    // cleanup runs as on success. For example, a 404 ends in
                    // callback.success(null), while a 500 is passed through to callback.failure
                    // unchanged.
                    if (statusCode == 401
                        || statusCode == 404
                        || statusCode == 400) {

                        userStore.clear();

                        notifyUserDeleted();

                        callback.success(null);
                    } else {
                        callback.failure(statusCode, message);
                    }
                }
            });
        }
    }

}
