/*
 * Exposes one custom permission name as a string constant, nested under a permission class.
 */
package jp.co.solnevan.android.apps.nyalancamera;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="jp.co.solnevan.android.apps.nyalancamera.permission.C2D_MESSAGE";
    }
}
