package com.sybevia.android.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Media content helpers.
 */
public final class MediaContentUtils {

    private final Context mContext;

    private MediaContentUtils(Context context) {
        mContext = context;
    }

    public static MediaContentUtils newInstance(Context context) {
        return new MediaContentUtils(context);
    }

    /**
     * @return the path of the file behind uri: a file Uri's path, or a content Uri's {@code _data} column; null when
     *         the content resolver knows no such row.
     */
    public String getFilename(Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        final Cursor cursor = mContext.getContentResolver().query(uri, new String[] {
                MediaStore.MediaColumns.DATA
        }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
