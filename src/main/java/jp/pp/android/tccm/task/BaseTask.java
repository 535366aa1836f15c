/*
 * Defines the contract every background task meets: a name, a delay, an interval, a periodic flag
 * and an execute method that returns RESULT_SUCCESS (1) or RESULT_RETRY (2). Equality and hashing
 * use only getName, so any two tasks with the same name count as equal, whatever their fields
 * hold.
 */
package jp.pp.android.tccm.task;

import android.content.Context;

public abstract class BaseTask {
    public static int RESULT_SUCCESS = 1;
    public static int RESULT_RETRY = 2;

    public abstract String getName();

    public abstract long getDelay();

    public abstract long getInterval();

    public abstract int execute(Context context);

    public boolean isPeriodic() {
        return false;
    }

    /**
     * @return true if the task may run while TccmManager is stopped
     */
    public boolean canDoOnStop() {
        return false;
    }

    public boolean equals(Object obj) {
        if (!(obj instanceof BaseTask)) {
            return false;
        }

        return getName().equals(((BaseTask) obj).getName());
    }

    public int hashCode() {
        return getName().hashCode();
    }
}
