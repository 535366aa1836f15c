/*
 * Wipes the app's stored SDK data: the files/ppsdk directory tree, a fixed list of shared
 * preference files and the listed database files. clean is the entry point; it sets dataDir, which
 * the other deletion steps use to build their paths, so they must not run before it.
 */
package jp.pp.android.storage;

import android.content.Context;

import java.io.File;

import jp.pp.android.push.PushDbHelper;

public final class AppDataCleaner {
    private final String             sdkDirName    = "/ppsdk";

    private String                   dataDir       = null;
    /**
     * Names without the .xml suffix, which deletePreferences adds when building each path under
     * shared_prefs.
     */
    private final String[]           prefFileNames = {
            "plugin_preferences",
            "service_preferences",
            "tccm.cfg",
            "time_engine",
            "preset",
            "gcm",
            "location_history",
            "area_monitor",
            "content_pref",
            "service.controller.prf",
            "tccm_status_pref",
            "batch.pref",
            "profile_plugin_prefs_name",
            "RuleEnginePrefs",
            "DENALI_PREFERENCES",
            "FaarPrefs",
                                                            };

    /**
     * Each database is listed with its -journal file, so neither is left behind.
     */
    private final String[]           dbFileNames   = {
            "Denali",
            "Denali-journal",
            "pppush.db",
            "pppush.db-journal",
                                                    };

    private void deletePreferences(Context context) {
        File file;
        for (String prefFileName : prefFileNames) {
            // The process keeps each file's values; cleared first, the next write can't put them back.
            context.getSharedPreferences(prefFileName, Context.MODE_PRIVATE).edit().clear().commit();
            file = new File(dataDir + "/shared_prefs/" + prefFileName + ".xml");
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Depth-first: a directory is deleted only after its children, since File.delete fails on a
     * non-empty directory. For ppsdk/a/b.txt the order is b.txt, a, ppsdk. listFiles returns null
     * for a plain file, so a file passed in is just deleted.
     */
    private void deleteRecursive(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File file : children) {
                if (!file.exists()) {
                    continue;
                }
                if (file.isDirectory()) {
                    deleteRecursive(file);
                } else {
                    file.delete();
                }
            }
        }
        f.delete();
    }

    private void deleteDatabases() {
        File file;
        for (String dbFileName : dbFileNames) {
            file = new File(dataDir + "/databases/" + dbFileName);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public final void clean(Context _context) {
        if (_context == null) {
            return;
        }

        // Set here before either helper runs, because both build their paths from it.
        dataDir = _context.getApplicationInfo().dataDir;

        String dirPath = _context.getFilesDir() + sdkDirName;

        File file = new File(dirPath);
        if (file.exists()) {
            deleteRecursive(file);
        }

        deletePreferences(_context);
        // The open push database would go on in the deleted file.
        PushDbHelper.release();
        deleteDatabases();
    }
}
