/*
 * Holds the user's profile tree in memory and mirrors it to profile.obj under the app's files
 * directory with Java serialization. The single instance reads the file when built, falling back
 * to an empty root node named "" when the file is missing or unreadable. updateProfileData and
 * updateProfileTags change the tree under the shared static lock and rewrite the whole file after
 * each change; getProfile hands out the live root, not a copy, so callers see later updates.
 */
package jp.pp.android.tccm.data;

import android.content.Context;
import android.util.Pair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.profile.ContentFilterProfile;
import jp.pp.android.tccm.profile.ProfileNode;

/**
 * 利用者のプロファイルの木. プラグインが届けたデータを files/ppsdk/profile.obj に保存する.
 */
public final class ProfileRepository {

    private static final String FILE_NAME = "/ppsdk/profile.obj";

    /**
     * The same lock guards the instance field and every read or change of root.
     */
    private static final Object lock = new Object();
    private static ProfileRepository instance;

    private final Context context;
    private ProfileNode root;

    private ProfileRepository(final Context context) {
        this.context = context;
        // The file is read only when an instance is built; after that, changes flow from memory to
        // disk.
        this.root = read();
    }

    public static ProfileRepository getInstance(final Context context) {
        synchronized (lock) {
            if (instance == null) {
                instance = new ProfileRepository(context);
            }
            return instance;
        }
    }

    /** 保持しているインスタンスを解放する. */
    public static void release() {
        synchronized (lock) {
            instance = null;
        }
    }

    /** プロファイルの木のルート. */
    public ProfileNode getProfile() {
        synchronized (lock) {
            return root;
        }
    }

    /** getInstance(context).getProfile() と同じ. */
    public static ProfileNode loadProfile(final Context context) {
        return getInstance(context).getProfile();
    }

    /** 利用者のプロファイルとして返す. */
    public static ContentFilterProfile load(final Context context) {
        final ProfileNode node = loadProfile(context);
        return node == null ? null : new ContentFilterProfile(node);
    }

    /**
     * dataKey のパスのノードの下に、届いたノードを置く. 同じ名前の子は置き換える.
     */
    public static void updateProfileData(final Context context, final String dataKey,
            final ArrayList<ProfileNode> profileData) {
        if (dataKey == null || profileData == null) {
            return;
        }
        final ProfileRepository repo = getInstance(context);
        synchronized (lock) {
            // The node that obtain returns for dataKey on the root tree is the one that receives
            // the new children.
            final ProfileNode parent = repo.root.obtain(dataKey);
            for (ProfileNode node : profileData) {
                final List<ProfileNode> children = parent.getChildren();
                // For each incoming node, existing children with the same name are removed,
                // walking backward so a removal does not shift indices still to be checked. With
                // children a and b and incoming b and c, the result is a, b, c with the old b
                // gone.
                for (int i = children.size() - 1; i >= 0; i--) {
                    if (node.getName() != null && node.getName().equals(children.get(i).getName())) {
                        children.remove(i);
                    }
                }
            }
            // All incoming nodes are appended, even two that share a name, and a node with a null
            // name never replaces an existing child.
            parent.getChildren().addAll(profileData);
            repo.write();
        }
    }

    /**
     * (パス, 値) の組をプロファイルに書く.
     */
    public static void updateProfileTags(final Context context, final List<Pair<String, String>> tags) {
        if (tags == null) {
            return;
        }
        final ProfileRepository repo = getInstance(context);
        synchronized (lock) {
            for (Pair<String, String> tag : tags) {
                if (tag != null && tag.first != null) {
                    // Each path's node gets the pair's value; null pairs and pairs with a null
                    // path are skipped, and the file is written once after all pairs.
                    repo.root.obtain(tag.first).setValue(tag.second);
                }
            }
            repo.write();
        }
    }

    private File file() {
        // getFilesDir plus the path gives files/ppsdk/profile.obj in the app's private storage.
        return new File(context.getFilesDir() + FILE_NAME);
    }

    private ProfileNode read() {
        final File file = file();
        if (file.exists()) {
            ObjectInputStream in = null;
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                in = new ObjectInputStream(fis);
                // The cast expects a serialized ProfileNode; any other content or a read error is
                // logged and falls through to a fresh empty root.
                return (ProfileNode) in.readObject();
            } catch (Exception e) {
                Log.e("ProfileRepository#read", e);
            } finally {
                // Closing the object stream also closes the file stream under it; the file stream
                // is closed on its own only when the object stream was never created.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // ignore
                    }
                } else if (fis != null) {
                    try {
                        fis.close();
                    } catch (Exception e) {
                        // ignore
                    }
                }
            }
        }
        return new ProfileNode("");
    }

    private void write() {
        final File file = file();
        // The ppsdk directory is created on demand before the file is opened.
        file.getParentFile().mkdirs();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(new FileOutputStream(file));
            // The whole tree replaces the old file each time, and a write failure is only logged,
            // leaving memory ahead of the file.
            out.writeObject(root);
        } catch (Exception e) {
            Log.e("ProfileRepository#write", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }
}
