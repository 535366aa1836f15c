package jp.pp.android.backgroundtask;

import android.content.Context;

import java.util.HashSet;

/**
 * The kinds of background work that keep TCCMService running. ClientRegistry acquires a kind while
 * its work is on and releases it after; the service may stop when none is active.
 */
public final class JobType {

    public static final int defaultType = 0;
    public static final int QUALITY_CONFIG = 1;
    public static final int WEB_CONFIG = 2;
    public static final int API_CONFIG = 3;

    private static JobType instance;

    private final HashSet<Integer> active = new HashSet<Integer>();

    private JobType() {
    }

    public static synchronized JobType getInstance(final Context context) {
        if (instance == null) {
            instance = new JobType();
        }
        return instance;
    }

    public synchronized void acquire(final int jobType) {
        active.add(jobType);
    }

    public synchronized void release(final int jobType) {
        active.remove(jobType);
    }

    public synchronized int activeCount() {
        return active.size();
    }
}
