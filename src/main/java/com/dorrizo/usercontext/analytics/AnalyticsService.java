package com.dorrizo.usercontext.analytics;

import com.zalsavo.faar.protocol.analytics.ClientEvent;
import com.zalsavo.faar.service.ResultCallback;
import com.zalsavo.faar.service.location.LocationFix;
import com.zalsavo.faar.service.user.application.UserApplicationService;

/**
 * Logs client analytics events, stamped with the user, organization and last fix, and uploads the
 * client log file.
 */
public interface AnalyticsService extends EventSender {

    void logClientEvent(ClientEvent event);

    void uploadLogFile(ResultCallback<String> callback);

    void setUserApplicationProcessor(UserApplicationService uap);

    void notifyFix(LocationFix fix);

    /**
     * Sending an event is logging it.
     */
    @Override
    default void send(final ClientEvent event) {
        logClientEvent(event);
    }
}
