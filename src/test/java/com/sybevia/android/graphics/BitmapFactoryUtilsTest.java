/*
 * Writes blank JPEGs of known size into a temporary folder and decodes them with
 * BitmapFactoryUtils.decodeFile under a bound on the longer side. The tests check the resulting
 * width and height, and a null result for a file that is not an image. Native graphics mode makes
 * Robolectric really encode and decode the pixels, so the sizes are real.
 */
package com.sybevia.android.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.graphics.Bitmap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/** Bounded decoding of a picture larger than the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapFactoryUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Encodes an all-default ARGB bitmap of the given size as JPEG at quality 90 and returns the
     * file path. The TemporaryFolder rule deletes the file after the test.
     */
    private String writeJpeg(int width, int height) throws Exception {
        File file = tmp.newFile();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    @Test
    public void largeFileIsSubsampledWithinTheBound() throws Exception {
        Bitmap bitmap = BitmapFactoryUtils.decodeFile(writeJpeg(3000, 2000), 1920, false);

        // 3000 / 2 = 1500 fits 1920.
        assertEquals(1500, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
    }

    @Test
    public void exactDecodingScalesTheLongerSideToTheBound() throws Exception {
        // With exact decoding the longer side 3000 is scaled to 1000, a factor of 1/3. The width
        // 2000 / 3 = 666.67 then comes out as 667.
        Bitmap bitmap = BitmapFactoryUtils.decodeFile(writeJpeg(2000, 3000), 1000, true);

        assertEquals(667, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
    }

    @Test
    public void fileThatIsNoImageGivesNull() throws Exception {
        File file = tmp.newFile();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write("not an image".getBytes("UTF-8"));
        }

        // Text bytes are not a decodable image, so the call returns null rather than throwing.
        assertNull(BitmapFactoryUtils.decodeFile(file.getPath(), 1000, false));
    }
}
