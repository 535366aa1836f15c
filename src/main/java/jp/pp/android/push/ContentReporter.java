package jp.pp.android.push;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import jp.pp.android.tccm.content2.ImpressionStore;

/**
 * Records an impression for each content shown, as ImpressionTask does for the app's requests: a
 * first impression is saved, a later one updates the stored row.
 */
public final class ContentReporter {

    private ContentReporter() {
    }

    public static void report(final Context context, final List<String> contentIds, final String pcId,
            final String packageName) {
        for (String contentId : contentIds) {
            if (TextUtils.isEmpty(contentId)) {
                continue;
            }
            final int impressions = ImpressionStore.getImpressionCount(contentId, context, packageName);
            if (impressions == 0) {
                ImpressionStore.saveImpression(contentId, pcId, context, packageName);
            } else {
                ImpressionStore.updateImpression(contentId, context, impressions, packageName);
            }
        }
    }
}
