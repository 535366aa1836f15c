package jp.pp.android.push;

import android.content.Context;

import java.util.HashMap;

/**
 * What PushConfigLoader.update read from the server for one registration: the stop flag and the
 * package priorities.
 */
public final class RegistrationStatus {

    /** 1 stops the SDK */
    public int stopFlag;

    public int priorityLevel;

    public HashMap<String, Integer> pkgPriorities;

    public RegistrationStatus(final Context context) {
    }
}
