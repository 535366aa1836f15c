/*
 * Decides from the ringer mode whether a notification may vibrate: false when the mode is silent
 * and also when no audio service is returned, true otherwise.
 */
package jp.pp.android.tccm.preference;

import android.content.Context;
import android.media.AudioManager;

/**
 * 通知で振動させてよいか: 端末がサイレントモードでなければ振動させる.
 */
public final class VibrationSettings {

    private VibrationSettings() {
    }

    public static boolean isEnabled(final Context context) {
        final AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_SILENT;
    }
}
