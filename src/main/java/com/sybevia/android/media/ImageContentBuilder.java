package com.sybevia.android.media;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes a bitmap as an image: into a Uri the caller gives, or as a new file in the shared pictures folder, added
 * to the media store (with the time, the size and, if set, the location) and, for JPEG with EXIF on, tagged with the
 * date and the GPS position.
 */
public class ImageContentBuilder {

    private static final int QUALITY = 100;

    private final Context mContext;
    private Location mLocation;
    private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
    private boolean mExif;
    private String mGroupName;

    public ImageContentBuilder(Context context) {
        mContext = context;
    }

    /**
     * @return true when the shared storage is mounted for writing.
     */
    public static boolean isWritable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @param location where the image was taken, or null.
     */
    public ImageContentBuilder setLocation(Location location) {
        mLocation = location;
        return this;
    }

    public ImageContentBuilder setCompressFormat(Bitmap.CompressFormat compressFormat) {
        mCompressFormat = compressFormat;
        return this;
    }

    /**
     * @param exif true to write EXIF date and GPS tags (JPEG only).
     */
    public ImageContentBuilder setExif(boolean exif) {
        mExif = exif;
        return this;
    }

    /**
     * @param groupName the album: the image goes into DCIM/groupName instead of Pictures.
     */
    public ImageContentBuilder setGroupName(String groupName) {
        mGroupName = groupName;
        return this;
    }

    public Uri build(Bitmap bitmap) throws IOException {
        return build(null, bitmap);
    }

    /**
     * @param output where to write the image, or null for a new media store image.
     * @return output, or the new image's content Uri (its file Uri when the media store takes no row).
     */
    public Uri build(Uri output, Bitmap bitmap) throws IOException {
        final ContentResolver resolver = mContext.getContentResolver();
        if (output != null) {
            final OutputStream out = resolver.openOutputStream(output);
            if (out == null) {
                throw new IOException("can't open " + output);
            }
            try {
                compress(bitmap, out);
            } finally {
                out.close();
            }
            return output;
        }

        final File dir = mGroupName != null
                ? new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), mGroupName)
                : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("can't make " + dir);
        }
        final long now = System.currentTimeMillis();
        final String title = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date(now));
        final String extension = mCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg"
                : mCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
        File file = new File(dir, title + extension);
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, title + "_" + i + extension);
        }

        final OutputStream out = new FileOutputStream(file);
        try {
            compress(bitmap, out);
        } finally {
            out.close();
        }
        if (mExif && mCompressFormat == Bitmap.CompressFormat.JPEG) {
            writeExif(file, now);
        }

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, title);
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, getMimeType());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, now);
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now / 1000);
        values.put(MediaStore.Images.ImageColumns.WIDTH, bitmap.getWidth());
        values.put(MediaStore.Images.ImageColumns.HEIGHT, bitmap.getHeight());
        values.put(MediaStore.Images.ImageColumns.SIZE, file.length());
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());
        if (mLocation != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, mLocation.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, mLocation.getLongitude());
        }
        final Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return uri != null ? uri : Uri.fromFile(file);
    }

    private void compress(Bitmap bitmap, OutputStream out) throws IOException {
        if (!bitmap.compress(mCompressFormat, QUALITY, out)) {
            throw new IOException("can't compress the bitmap");
        }
    }

    private String getMimeType() {
        return mCompressFormat == Bitmap.CompressFormat.JPEG ? "image/jpeg"
                : mCompressFormat == Bitmap.CompressFormat.PNG ? "image/png" : "image/webp";
    }

    private void writeExif(File file, long time) throws IOException {
        final ExifInterface exif = new ExifInterface(file.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME,
                new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(time)));
        if (mLocation != null) {
            final double latitude = mLocation.getLatitude();
            final double longitude = mLocation.getLongitude();
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, toRational(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, toRational(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
        }
        exif.saveAttributes();
    }

    /**
     * @return degrees as EXIF wants them: "d/1,m/1,s/1000".
     */
    private static String toRational(double degrees) {
        double value = Math.abs(degrees);
        final int d = (int) value;
        value = (value - d) * 60;
        final int m = (int) value;
        final int s = (int) Math.round((value - m) * 60 * 1000);
        return d + "/1," + m + "/1," + s + "/1000";
    }
}
