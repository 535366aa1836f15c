package calvizo.core.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Disk cache of bitmaps. Each entry is one file in the cache folder, named by the MD5 of its key: a header (expiry
 * time, compress format, quality) followed by the compressed image.
 */
public class FileCache implements Cache<FileCache.BitmapCacheEntry> {

    private static final Logger LOG = LoggerFactory.getLogger(FileCache.class);

    /**
     * A bitmap with the format and quality it is stored with.
     */
    public static class BitmapCacheEntry {
        public Bitmap mBitmap;
        public int mQuality;
        public Bitmap.CompressFormat mCompressFormat;

        public BitmapCacheEntry() {
        }
    }

    private final File mDir;

    public FileCache(File dir) {
        mDir = dir;
    }

    @Override
    public BitmapCacheEntry get(String key) {
        return load(key, null);
    }

    @Override
    public void set(String key, BitmapCacheEntry value, long maxAge) {
        if (!mDir.isDirectory() && !mDir.mkdirs()) {
            LOG.warn("cache folder can't be made: {}", mDir);
            return;
        }
        File file = getFile(key);
        File tmp = new File(mDir, file.getName() + ".tmp");
        try {
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(tmp)));
            try {
                out.writeLong(System.currentTimeMillis() + maxAge);
                out.writeUTF(value.mCompressFormat.name());
                out.writeInt(value.mQuality);
                value.mBitmap.compress(value.mCompressFormat, value.mQuality, out);
            } finally {
                out.close();
            }
            if (!tmp.renameTo(file)) {
                tmp.delete();
            }
        } catch (IOException e) {
            LOG.warn("cache write failed: {}", key, e);
            tmp.delete();
        }
    }

    /**
     * Reads the entry stored under key.
     * @param config the bitmap config to decode with, or null for the decoder's default.
     * @return the entry, or null when there is none or it has expired (an expired file is deleted).
     */
    protected BitmapCacheEntry load(String key, Bitmap.Config config) {
        File file = getFile(key);
        if (!file.isFile()) {
            return null;
        }
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            try {
                long expiresAt = in.readLong();
                if (System.currentTimeMillis() >= expiresAt) {
                    in.close();
                    file.delete();
                    return null;
                }
                BitmapCacheEntry entry = new BitmapCacheEntry();
                entry.mCompressFormat = Bitmap.CompressFormat.valueOf(in.readUTF());
                entry.mQuality = in.readInt();
                BitmapFactory.Options opts = new BitmapFactory.Options();
                if (config != null) {
                    opts.inPreferredConfig = config;
                }
                entry.mBitmap = BitmapFactory.decodeStream(in, null, opts);
                return entry.mBitmap == null ? null : entry;
            } finally {
                in.close();
            }
        } catch (IOException | IllegalArgumentException e) {
            LOG.warn("cache read failed: {}", key, e);
            return null;
        }
    }

    private File getFile(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder();
            for (byte b : digest) {
                name.append(String.format("%02x", b & 0xff));
            }
            return new File(mDir, name.toString());
        } catch (NoSuchAlgorithmException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
