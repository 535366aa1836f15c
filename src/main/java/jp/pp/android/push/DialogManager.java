package jp.pp.android.push;

import android.app.Activity;
import android.app.Dialog;

/**
 * Holds the dialog an activity shows, so that it can be closed with the activity.
 */
public final class DialogManager {

    private Dialog dialog;

    public DialogManager(final Activity activity) {
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
