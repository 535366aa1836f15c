/*
 * Checks that the backup agent turns the enabled flags of the provider's Japanese and geofence
 * frame tables into backup entities, writes nothing when the old state matches, and restores the
 * flags onto a provider where every row is locked. The test calls the agent's onBackup and
 * onRestore directly through Robolectric's backup shadows and reaches the provider only through
 * the ContentResolver. The enable and enabledIds helpers here are also used by FrameRulesTest.
 * AppHost binds services before the Application exists and, after each test, waits for the SDK's
 * service and drops its singletons.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.backup.BackupDataOutput;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.List;

import jp.co.solnevan.android.apps.nyalancamera.provider.GeoFenceNyalanFrames;
import jp.co.solnevan.android.apps.nyalancamera.provider.JapaneseNyalanFrames;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadows.ShadowBackupDataOutput;

/** Job: the unlocked frames go to the backup and come back on a restore (NyalanCameraBackupAgent over the provider). */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Must run before Robolectric creates the Application, so that services bind as the manifest
     * declares them.
     */
    @BeforeClass
    public static void host() {
        AppHost.services();
    }

    /**
     * Each test gets a fresh app. Any SDK replies still in flight are drained and the SDK
     * singletons dropped so they don't reach the next test.
     */
    @After
    public void reset() throws Exception {
        AppHost.reset();
    }

    /**
     * With null there is no server to stop; only the system properties are cleared, so later test
     * classes run as they would alone.
     */
    @AfterClass
    public static void stopHost() {
        AppHost.stop(null);
    }

    @Test
    public void unlockedFramesAreBackedUpAndRestored() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        enable(cr, JapaneseNyalanFrames.CONTENT_URI, 13); // 東京
        enable(cr, GeoFenceNyalanFrames.CONTENT_URI, 2);  // 新宿

        NyalanCameraBackupAgent agent = Robolectric.setupBackupAgent(NyalanCameraBackupAgent.class);
        BackupDataOutput out = BackupDataOutputFactory.newInstance();
        File state = File.createTempFile("state", null);
        // A null old state makes this a first backup. The agent writes its new state into the temp
        // file, which the second backup below reads back.
        agent.onBackup(null, out, open(state));
        List<BackupDataEntity> entities = ((ShadowBackupDataOutput) Shadow.extract(out)).getEntities();
        // There is one entity per table, Japanese first. The Japanese entity's size is pinned at
        // 47 * 4 bytes even though only one row is enabled.
        assertEquals(2, entities.size());
        assertEquals("japanese_prefecture_frame", entities.get(0).key());
        assertEquals(47 * 4, entities.get(0).dataSize());
        assertEquals("geofence_frame", entities.get(1).key());

        // the same state again: nothing new is written
        BackupDataOutput again = BackupDataOutputFactory.newInstance();
        // The state file written by the first onBackup becomes oldState here, and a fresh file
        // takes the new state.
        agent.onBackup(open(state), again, open(File.createTempFile("state", null)));
        assertTrue(((ShadowBackupDataOutput) Shadow.extract(again)).getEntities().isEmpty());

        // a new install: everything locked, then the restore brings the two frames back
        ContentValues locked = new ContentValues();
        // A null selection updates all rows, so both tables have no enabled row before the
        // restore.
        locked.put("enabled", 0);
        cr.update(JapaneseNyalanFrames.CONTENT_URI, locked, null, null);
        cr.update(GeoFenceNyalanFrames.CONTENT_URI, locked, null, null);
        // The entities captured from the first backup are replayed in the same order as restore
        // input, with app version 1.
        BackupDataInputBuilder in = BackupDataInputBuilder.newBuilder();
        for (BackupDataEntity e : entities) {
            in.addEntity(e);
        }
        agent.onRestore(in.build(), 1, open(File.createTempFile("state", null)));
        // enabledIds joins every enabled id, so "13" and "2" mean exactly the backed-up row came
        // back in each table and nothing else.
        assertEquals("13", enabledIds(cr, JapaneseNyalanFrames.CONTENT_URI));
        assertEquals("2", enabledIds(cr, GeoFenceNyalanFrames.CONTENT_URI));
    }

    /**
     * Sets enabled = 1 on the single row with the given _id, going through the provider as the
     * app's own updates do.
     */
    static void enable(ContentResolver cr, Uri uri, int id) {
        ContentValues values = new ContentValues();
        values.put("enabled", 1);
        cr.update(uri, values, "_id = ?", new String[] {String.valueOf(id)});
    }

    /**
     * Returns the _id of every row with enabled = 1, comma-joined in cursor order, e.g. "2" or
     * "1,5". It is empty when no row is enabled.
     */
    static String enabledIds(ContentResolver cr, Uri uri) {
        StringBuilder ids = new StringBuilder();
        try (Cursor c = cr.query(uri, new String[] {"_id"}, "enabled = ?", new String[] {"1"}, null)) {
            while (c.moveToNext()) {
                ids.append(ids.length() > 0 ? "," : "").append(c.getInt(0));
            }
        }
        return ids.toString();
    }

    /**
     * Read-write, since the agent reads old state from these files and writes new state to them.
     */
    private static ParcelFileDescriptor open(File file) throws Exception {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_WRITE);
    }
}
