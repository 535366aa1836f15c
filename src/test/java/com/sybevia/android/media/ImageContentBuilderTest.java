/*
 * Registers a minimal media provider under the MediaStore authority and saves a 64x48 red bitmap
 * through ImageContentBuilder. Saving without a target inserts a row into that provider; the test
 * reads the row's values from the static ROWS list, resolves its file path with MediaContentUtils
 * and decodes the file. Saving to a caller's file Uri writes only that file and inserts no row.
 * Native graphics mode makes the JPEG encode and decode real.
 */
package com.sybevia.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Saving a picture: into the media store (the path found again, the file decodes) or into the caller's Uri. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageContentBuilderTest {

    /**
     * The device's media provider, as far as these calls go (and as an app targeting API 19 sees it, taking an image's
     * file path in _data): keeps inserted rows, answers a row's columns.
     */
    public static class MediaProvider extends ContentProvider {
        /**
         * ROWS is static, so the test reads the provider's rows directly. onCreate empties it each
         * time the provider is set up, which happens in every setUp.
         */
        static final List<ContentValues> ROWS = new ArrayList<ContentValues>();

        @Override
        public boolean onCreate() {
            ROWS.clear();
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // A copy of the values is stored. The returned id is the new row count, so the first
            // insert yields id 1.
            ROWS.add(new ContentValues(values));
            return ContentUris.withAppendedId(uri, ROWS.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ids start at 1 while the list starts at 0: a Uri ending in /1 reads ROWS.get(0).
            // Selection and order are ignored. An id with no row throws IndexOutOfBoundsException.
            ContentValues row = ROWS.get((int) ContentUris.parseId(uri) - 1);
            // The cursor has exactly the projected columns, in order; a column the row lacks reads
            // as null.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports image/jpeg whatever it points to.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Delete and update change nothing and report zero rows.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private Bitmap bitmap;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Setting up the provider calls its onCreate, which clears ROWS left by an earlier test.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
    }

    @Test
    public void savedPictureIsFoundInTheMediaStoreAndDecodes() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(35.681);
        location.setLongitude(139.767);

        // setExif(true) is what the later ExifInterface check relies on: the coordinates must also
        // be written into the file's EXIF data.
        Uri uri = new ImageContentBuilder(context).setLocation(location).setCompressFormat(Bitmap.CompressFormat.JPEG)
                .setExif(true).build(bitmap);

        assertEquals("content", uri.getScheme());
        // For a content Uri the path is looked up through the provider's query, which returns the
        // inserted row's stored path.
        String path = MediaContentUtils.newInstance(context).getFilename(uri);
        assertNotNull(path);
        Bitmap decoded = BitmapFactory.decodeFile(path);
        assertEquals(64, decoded.getWidth());
        assertEquals(48, decoded.getHeight());
        assertEquals("image/jpeg", MediaProvider.ROWS.get(0).getAsString(MediaStore.Images.ImageColumns.MIME_TYPE));
        // The row keeps the latitude as a double, hence the tight 1e-9 tolerance. The EXIF values
        // below come back as floats from rational degree values, hence 1e-3.
        assertEquals(35.681, MediaProvider.ROWS.get(0).getAsDouble(MediaStore.Images.ImageColumns.LATITUDE), 1e-9);
        float[] latLong = new float[2];
        assertTrue(new ExifInterface(path).getLatLong(latLong));
        assertEquals(35.681, latLong[0], 1e-3);
        assertEquals(139.767, latLong[1], 1e-3);
    }

    @Test
    public void pictureForAnotherAppGoesIntoItsOutputUri() throws Exception {
        File file = tmp.newFile("output.jpg");
        Uri output = Uri.fromFile(file);

        // With an output Uri the builder returns that same Uri.
        Uri uri = new ImageContentBuilder(context).build(output, bitmap);

        assertEquals(output, uri);
        assertTrue(MediaProvider.ROWS.isEmpty());
        // For a file Uri getFilename yields the file's own path, without a provider query.
        assertEquals(file.getPath(), MediaContentUtils.newInstance(context).getFilename(uri));
        assertEquals(64, BitmapFactory.decodeFile(file.getPath()).getWidth());
    }
}
