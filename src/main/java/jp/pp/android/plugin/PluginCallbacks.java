/*
 * Holds shared callback instances that plugins use to reach the profile store and event log. The
 * profile callback ignores calls without a client id; otherwise it forwards profile data or tags
 * to ProfileRepository, logging data updates first. The log callback forwards each event to
 * EventLogger. getProfileCallback is the only public accessor.
 */
package jp.pp.android.plugin;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

import jp.pp.android.tccm.logging.EventLogger;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.profile.ProfileNode;
import jp.pp.android.tccm.data.ProfileRepository;

public final class PluginCallbacks {

    public interface PluginMarker {
    }

    public interface PluginTag {
    }

    public interface ProfileCallback {

        void updateProfileData(Context context, String clientId, String dataKey, ArrayList<ProfileNode> profileData);

        void updateProfileTags(Context context, String clientId, List<Pair<String, String>> tags);
    }

    public interface LogCallback {
        void logEvent(Context context, String trackData, String payload);
    }

    /**
     * One stateless instance shared by every caller.
     */
    static final ProfileCallback profileCallback = new ProfileCallback() {
        @Override
        public final void updateProfileData(final Context context, final String clientId, final String dataKey,
                final ArrayList<ProfileNode> profileData) {
            // A null client id drops the update without touching ProfileRepository.
            if (clientId == null) {
                return;
            }
            Log.d("updateUserProfile:" + clientId + " updateProfileDatas:" + profileData);
            ProfileRepository.updateProfileData(context, dataKey, profileData);
        }

        @Override
        public final void updateProfileTags(final Context context, final String clientId,
                final List<Pair<String, String>> tags) {
            if (clientId == null) {
                return;
            }
            ProfileRepository.updateProfileTags(context, tags);
        }
    };

    private static final LogCallback logCallback = new LogCallback() {
        @Override
        public final void logEvent(final Context context, final String trackData, final String payload) {
            // The argument order differs from the callback: trackData, payload, then context.
            EventLogger.log(trackData, payload, context);
        }
    };

    private static final PluginMarker pluginTag = new PluginMarker() {
    };

    static final PluginTag noOpPlugin = new PluginTag() {
    };

    public static ProfileCallback getProfileCallback() {
        return profileCallback;
    }

}
