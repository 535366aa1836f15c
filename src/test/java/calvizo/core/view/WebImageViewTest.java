/*
 * Robolectric tests with native graphics that serve a 64×48 blue PNG from a temporary folder
 * through a StubServer and load it with WebImageView. The tests then check the bitmaps handed to
 * the load listener, what the view shows, how many requests the server logged, and what the caches
 * hold. Because downloads finish on another thread, each wait goes through await, which sleeps and
 * runs the main looper until a condition holds. The last test drives FileCache directly to check
 * that entries expire.
 */
package calvizo.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import calvizo.core.cache.FileCache;
import calvizo.core.cache.ImageCache;
import calvizo.core.exception.R2SystemException;
import stubs.StubServer;

/** An image from a (local) web server is shown, then shown again from the cache. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebImageViewTest {

    /**
     * Each test gets a fresh folder, deleted afterwards, which holds the server's root folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        File root = tmp.newFolder("server");
        // The size is what later assertions rely on: width 64 and height 48, and 32 once the
        // converter halves it.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the pixel read back later is exactly Color.BLUE.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(root, "cat.png").toPath(), png.toByteArray());
        // The server serves files from root, so the image is reachable as url() plus "cat.png".
        server = new StubServer(root);
    }

    @After
    public void tearDown() {
        // A new server is started in each setUp, so each test stops its own.
        server.stop();
    }

    /** Lets the download run on its thread and its result reach the main thread. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // The deadline is ten seconds; on timeout the loop just returns, so a missed condition
        // shows up as a failure in the assertions that follow.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Runs whatever the download thread has posted to the main looper, which is where the
            // listeners are called.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void imageIsDownloadedShownAndThenShownFromTheCache() throws Exception {
        String uri = server.url() + "cat.png";
        List<Bitmap> loaded = new ArrayList<Bitmap>();
        WebImageView first = new WebImageView(context);
        first.setUri(uri);
        first.setOnLoadListener(loaded::add);

        first.show();
        // The first load goes over the network, so the test waits for the listener.
        await(() -> !loaded.isEmpty());

        assertEquals(1, loaded.size());
        assertEquals(64, loaded.get(0).getWidth());
        assertEquals(Color.BLUE, loaded.get(0).getPixel(10, 10));
        // The view shows the very bitmap the listener received.
        assertEquals(loaded.get(0), ((BitmapDrawable) first.getImageView().getDrawable()).getBitmap());
        assertEquals(1, server.requests.size());

        WebImageView second = new WebImageView(context);
        second.setUri(uri);
        second.setOnLoadListener(loaded::add);
        // No await follows: the list already holds two bitmaps, so a cached image reaches the
        // listener within show() itself.
        second.show();

        assertEquals(2, loaded.size());
        assertNotNull(second.getImageView().getDrawable());
        // The request count is still 1, so the second view did not ask the server again.
        assertEquals(1, server.requests.size());
        // The cache on disk holds it too, for the next start of the app.
        FileCache.BitmapCacheEntry entry = new ImageCache(context).get(
                ImageCache.createKey(uri, first.getMaxImageWidth()), false);
        // A new ImageCache built on the same context finds the entry under the key made from the
        // uri and the maximum width, with height 48.
        assertEquals(48, entry.mBitmap.getHeight());

        // A conversion for showing is made on each show, the second from the cache, and is not stored there.
        String halved = uri + "?half";
        // shown is the expected size of loaded, so this iteration's bitmaps land at indices 2 and
        // 3.
        for (int shown = 3; shown <= 4; shown++) {
            WebImageView view = new WebImageView(context);
            view.setUri(halved);
            // onPreShow turns a 64×48 bitmap into a 32×24 one before it is shown.
            view.setImageCacheListener(new WebImageView.ImageConverter(view) {
                @Override
                public Bitmap onPreShow(Bitmap bitmap) {
                    return Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
                }
            });
            view.setOnLoadListener(loaded::add);
            view.show();
            // The lambda needs an effectively final copy of the loop variable.
            int count = shown;
            await(() -> loaded.size() == count);
        }
        assertEquals(32, loaded.get(2).getWidth());
        // The second halved view gets its image from the cache, yet it is halved too, so the
        // conversion runs on each show.
        assertEquals(32, loaded.get(3).getWidth());
        // The default cache keeps the 64-wide original, so converted bitmaps are never stored.
        assertEquals(64, WebImageView.getDefaultCache(context)
                .get(ImageCache.createKey(halved, first.getMaxImageWidth()), false).mBitmap.getWidth());
    }

    @Test
    public void missingImageIsReportedAsALoadError() throws Exception {
        List<Exception> errors = new ArrayList<Exception>();
        WebImageView view = new WebImageView(context);
        view.setUri(server.url() + "missing.png");
        // The listener gets the uri and the exception; only the exception is kept.
        view.setOnLoadErrorListener((uri, e) -> errors.add(e));

        view.show();
        await(() -> !errors.isEmpty());

        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof R2SystemException);
        // The message carries the HTTP status, so a missing file shows as 404.
        assertTrue(errors.get(0).getMessage(), errors.get(0).getMessage().contains("404"));
        // After the error the drawable is still a BitmapDrawable, but it holds no bitmap.
        assertNull(((BitmapDrawable) view.getImageView().getDrawable()).getBitmap());
        // Without a default image, the spinner is hidden and the view tries again when it is shown.
        assertEquals(View.INVISIBLE, view.mProgressView.getVisibility());
        // Calls the visibility hook directly to stand in for the view becoming visible again.
        view.onVisibilityChanged(view, View.VISIBLE);
        await(() -> errors.size() == 2);
        // The retry reached the server: one request per attempt.
        assertEquals(2, server.requests.size());
    }

    @Test
    public void expiredCacheEntryIsNotShown() throws Exception {
        File dir = tmp.newFolder("cache");
        FileCache cache = new FileCache(dir);
        FileCache.BitmapCacheEntry entry = new FileCache.BitmapCacheEntry();
        entry.mBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        entry.mCompressFormat = Bitmap.CompressFormat.PNG;
        entry.mQuality = 100;

        // The third argument is a lifetime in milliseconds; 60000 keeps the entry for a minute.
        cache.set("fresh", entry, 60000);
        // A lifetime of -1 is already past when the entry is read.
        cache.set("stale", entry, -1);

        assertEquals(8, cache.get("fresh").mBitmap.getWidth());
        assertNull(cache.get("stale"));
        // Only one file is left in the folder after the stale entry was read.
        assertEquals(1, dir.list().length);
    }
}
