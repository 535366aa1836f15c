/*
 * Calls the release methods of DeviceInfo and then ProfileRepository, so both drop their held
 * state in one step.
 */
package jp.pp.android.tccm.common;

import jp.pp.android.tccm.data.DeviceInfo;
import jp.pp.android.tccm.data.ProfileRepository;

/**
 * サービス終了時に、SDK部品が保持しているコンテキストとキャッシュを解放する.
 */
public final class SdkComponentCleaner {

    private SdkComponentCleaner() {
    }

    public static void cleanUp() {
        DeviceInfo.release();
        ProfileRepository.release();
    }
}
