/*
 * Starts each of the app's screens and the system image picker from one Activity, holding no state
 * but that Activity. Most go methods build an Intent and start it at once. goEffect first writes
 * the cropped square to an app-private file under a fixed name, so the edit screen gets the image
 * through that file and not through the Intent. The photo album is opened with
 * startActivityForResult, so the answer comes back to the calling Activity under
 * PHOTO_ALBUM_REQUEST_CODE. getPhotoAlbumActivityInfo only reports which app would handle the
 * older picker Intent; it starts nothing.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

import java.util.List;

/**
 * ActivityUtils.
 */
final class ActivityUtils {

    /**
     * The calling Activity's onActivityResult must check for this code to pick out the album
     * result.
     */
    public static final int PHOTO_ALBUM_REQUEST_CODE = 100;
    /**
     * One static Intent serves both the lookup in getPhotoAlbumActivityInfo and the pre-KitKat
     * picker.
     */
    private static final Intent PHOTO_ALBUM_INTENT = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");

    /**
     * openFileOutput with MODE_PRIVATE replaces the file, so each capture overwrites the previous
     * one.
     */
    public static final String PHOTO_CAPTURE_NAME = "capture";

    private final Activity mActivity;

    /**
     * インスタンスを作成します。
     * @param activity Activity
     * @return インスタンス
     */
    public static synchronized ActivityUtils newInstance(final Activity activity) {
        // Each call builds a new wrapper, so instances share nothing.
        return new ActivityUtils(activity);
    }

    private ActivityUtils(final Activity activity) {
        mActivity = activity;
    }

    public void goWelcome() {
        mActivity.startActivity(new Intent(mActivity, WelcomeActivity.class));
    }

    public void goHome() {
        // CLEAR_TOP finishes any screens above an existing camera screen in the task and returns
        // to it, rather than stacking a second one.
        mActivity.startActivity(new Intent(mActivity, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * フォトアルバムの ActivityInfo を返却します。
     * @return ActivityInfo
     */
    public ActivityInfo getPhotoAlbumActivityInfo() {
        ActivityInfo activityInfo = null;
        final PackageManager pm = mActivity.getPackageManager();
        final ResolveInfo info = pm.resolveActivity(PHOTO_ALBUM_INTENT, 0);
        // When several apps match and none is the default, resolveActivity returns the system
        // chooser; in that case the first match from the query is used instead.
        if (info != null && !"com.android.internal.app.ResolverActivity".equals(info.activityInfo.name)) {
            activityInfo = info.activityInfo;
        } else {
            final List<ResolveInfo> infos = pm.queryIntentActivities(PHOTO_ALBUM_INTENT, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos != null && !infos.isEmpty()) {
                activityInfo = infos.get(0).activityInfo;
            }
        }
        // Null when no installed app handles image GET_CONTENT.
        return activityInfo;
    }


    @SuppressLint("InlinedApi")
    public void goPhotoAlbum() {
        // From KitKat the document picker is used; CaptureActivity then takes a persistable read
        // grant on the URI it returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mActivity.startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT)
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .setType("image/*"),
                    PHOTO_ALBUM_REQUEST_CODE);
        } else {
            mActivity.startActivityForResult(PHOTO_ALBUM_INTENT, PHOTO_ALBUM_REQUEST_CODE);
        }
    }

    public void goPhotoCapture(final Uri uri) {
        mActivity.startActivity(new Intent(mActivity, CaptureActivity.class).setData(uri));
    }

    public void goEffect(final Bitmap squarePhoto) {
        // The file is written before the edit screen starts, so the caller may recycle the bitmap
        // as soon as this returns; if the file cannot be opened, nothing is saved and the edit
        // screen still starts.
        BitmapUtils.newInstance(mActivity.getApplicationContext()).saveBitmap(squarePhoto, PHOTO_CAPTURE_NAME);
        mActivity.startActivity(new Intent(mActivity, EditActivity.class));
    }

    public void goShare(final Uri imageUri) {
        mActivity.startActivity(new Intent(mActivity, ShareActivity.class).setData(imageUri));
    }

    public void goSettings() {
        mActivity.startActivity(new Intent(mActivity, SettingsActivity.class));
    }
}
