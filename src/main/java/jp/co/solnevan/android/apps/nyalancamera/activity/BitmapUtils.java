/*
 * Stores and reads bitmaps as named files in the app's private storage. saveBitmap writes PNG and
 * gives the caller no sign of failure, while loadBitmap lets a missing file raise
 * FileNotFoundException. Both close their stream in a finally block and ignore errors on close.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * BitmapUtils.
 */
final class BitmapUtils {

    /**
     * PNG is lossless, so Bitmap.compress ignores this quality value.
     */
    private static final int QUALITY = 100;

    private Context mContext;

    /**
     * インスタンスを作成します。
     * @param context Context
     * @return インスタンス
     */
    public static BitmapUtils newInstance(final Context context) {
        return new BitmapUtils(context);
    }

    private BitmapUtils(final Context context) {
        mContext = context;
    }

    public void saveBitmap(final Bitmap bitmap, final String name) {
        OutputStream out;
        try {
            // If the file cannot be opened, the method returns with nothing written.
            out = new BufferedOutputStream(mContext.openFileOutput(name, Context.MODE_PRIVATE));
        } catch (FileNotFoundException e) {
            return;
        }
        try {
            // compress's boolean result is not checked, so a failed encode also goes unreported.
            bitmap.compress(Bitmap.CompressFormat.PNG, QUALITY, out);
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public Bitmap loadBitmap(final String name) throws FileNotFoundException {
        final InputStream in = new BufferedInputStream(mContext.openFileInput(name));
        try {
            // decodeStream returns null when the bytes cannot be decoded, so callers may get null
            // without an exception.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

}
