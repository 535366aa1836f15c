/*
 * Mirrors the enabled flag of each row in two frame providers (47 prefecture rows, 7 geofence
 * rows) into the Android backup service. On backup, the flags are queried into two int arrays and
 * compared with the previous state file. Both entities are written only when something differs,
 * but the state file is rewritten every time. On restore, each known entity is decoded back into
 * its array and turned into a batch of updates that re-enable rows. Both paths share the two
 * arrays and the state file layout: a version int, then 47 prefecture ints, then 7 geofence ints.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import android.app.backup.BackupAgent;
import android.app.backup.BackupDataInput;
import android.app.backup.BackupDataOutput;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import jp.co.solnevan.android.apps.nyalancamera.provider.GeoFenceNyalanFrames;
import jp.co.solnevan.android.apps.nyalancamera.provider.JapaneseNyalanFrames;

public final class NyalanCameraBackupAgent extends BackupAgent {
	/** バックアップエージェントのバージョン */
	private static final int AGENT_VERSION = 2;
	/** 都道府県数 */
	private static final int PREFECTURE_FRAME_COUNT = 47;
	/** 場所数 */
	private static final int GEOFENCE_FRAME_COUNT = 7;
	/** スナップショットのキー */
	private static final String PREFECTURE_FRAME_KEY = "japanese_prefecture_frame";
	/** 場所スナップショットのキー */
	private static final String GEOFENCE_FRAME_KEY = "geofence_frame";

	/** 現在の有効状態スナップ */
	private int[] mPrefectureFrames;
	/** 現在の有効状態スナップ */
	private int[] mGeoFenceFrames;
	
    @Override
	public void onBackup(ParcelFileDescriptor oldState, BackupDataOutput data,
			ParcelFileDescriptor newState) throws IOException {
		// Both arrays must be filled before the comparison and the writes below, since those read
		// only the fields.
		initPrefectures();
		initGeoFences();
		// A null old state, as on a first backup, forces a full write; otherwise the state file
		// decides.
		boolean changedPrefectures = (oldState==null);
		if (!changedPrefectures) {
			changedPrefectures = compareStateFile(oldState);
		}
		if (changedPrefectures) {
			writePrefectures(data);
			writeGeoFences(data);
		}
		// Written even when nothing changed, so the next run compares against the current flags.
		writeStateFile(newState);
	}

	private void initPrefectures() {
		mPrefectureFrames = new int[PREFECTURE_FRAME_COUNT];
		Cursor cursor = getContentResolver().query(JapaneseNyalanFrames.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try {
				int enabledIndex = cursor.getColumnIndex("enabled");
				while (cursor.moveToNext()) {
					// The cursor position, not the row id, picks the slot, so the first returned
					// row lands in slot 0 and the query must return no more than 47 rows; slots
					// with no row stay 0.
					mPrefectureFrames[cursor.getPosition()] = cursor.getInt(enabledIndex);
				}
			} finally {
				cursor.close();
			}
		}
	}

	private void initGeoFences() {
		mGeoFenceFrames = new int[GEOFENCE_FRAME_COUNT];
		Cursor cursor = getContentResolver().query(GeoFenceNyalanFrames.CONTENT_URI, null, null, null, null);
		if (cursor != null) {
			try {
				int enabledIndex = cursor.getColumnIndex("enabled");
				while (cursor.moveToNext()) {
					// Same slot rule as for prefectures, with a limit of 7 rows.
					mGeoFenceFrames[cursor.getPosition()] = cursor.getInt(enabledIndex);
				}
			} finally {
				cursor.close();
			}
		}
	}

	/** 状態ファイルが変更されているかチェックする */
	private boolean compareStateFile(ParcelFileDescriptor oldState) {
		// Starts as changed and only becomes false when the version is accepted, all 47 prefecture
		// values match and all 7 geofence values match too.
		boolean changedPrefectures = true;
		DataInputStream in = new DataInputStream(new FileInputStream(oldState.getFileDescriptor()));
		try {
			int version = in.readInt();
			// A state file from a newer agent version is not parsed and counts as changed.
			if (version <= AGENT_VERSION) {
				int[] prefectureFrames = new int[PREFECTURE_FRAME_COUNT];
				for (int i = 0; i < PREFECTURE_FRAME_COUNT; i++) {
					prefectureFrames[i] = in.readInt();
				}
				if (Arrays.equals(prefectureFrames, mPrefectureFrames)) {
					int[] geofenceFrames = new int[GEOFENCE_FRAME_COUNT];
					for (int i = 0; i < GEOFENCE_FRAME_COUNT; i++) {
						geofenceFrames[i] = in.readInt();
					}
					// A state file without geofence values, as written after a restore with no
					// geofence entity, ends early in the loop above; the EOFException is caught
					// and the result stays true.
					changedPrefectures = !Arrays.equals(geofenceFrames, mGeoFenceFrames);
				}
			}
		} catch (IOException ex) {
			// ステートファイルが読み込めない場合は変更ありとして扱う
		} finally {
			try {
				in.close();
			} catch (IOException ex) {
				// ignore
			}
		}
		return changedPrefectures;
	}

	/** 現在の状態をバックアップする */
	private void writePrefectures(BackupDataOutput data)
			throws IOException {
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream outWriter = new DataOutputStream(bufStream);
		for (int i : mPrefectureFrames) {
			outWriter.writeInt(i);
		}
		// Each entity takes 4 bytes per flag, so 47 flags give 188 bytes and 7 flags give 28.
		byte[] buffer = bufStream.toByteArray();;
		int len = buffer.length;
		data.writeEntityHeader(PREFECTURE_FRAME_KEY, len);
		data.writeEntityData(buffer, len);
	}

	/** 現在の状態をバックアップする */
	private void writeGeoFences(BackupDataOutput data)
			throws IOException {
		ByteArrayOutputStream bufStream = new ByteArrayOutputStream();
		DataOutputStream outWriter = new DataOutputStream(bufStream);
		for (int i : mGeoFenceFrames) {
			outWriter.writeInt(i);
		}
		byte[] buffer = bufStream.toByteArray();;
		int len = buffer.length;
		data.writeEntityHeader(GEOFENCE_FRAME_KEY, len);
		data.writeEntityData(buffer, len);
	}

	/** 現在の状態をステートファイルに出力 */
	private void writeStateFile(ParcelFileDescriptor stateFile) throws IOException {
		DataOutputStream out = new DataOutputStream(new FileOutputStream(
				stateFile.getFileDescriptor()));
		try {
			// This layout must stay in step with compareStateFile: 4 + 188 + 28 = 220 bytes when
			// both arrays are set.
			out.writeInt(AGENT_VERSION);
			for (int i : mPrefectureFrames) {
				out.writeInt(i);
			}
			// Geofence values are left out when that array was never filled, for example after a
			// restore without that entity.
			if (mGeoFenceFrames != null) {
				for (int i : mGeoFenceFrames) {
					out.writeInt(i);
				}
			}
		} finally {
			out.close();
		}
	}

	@Override
	public void onRestore(BackupDataInput data, int appVersionCode,
			ParcelFileDescriptor newState) throws IOException {
		// Entities can arrive in any order; each known key is decoded on its own, and unknown keys
		// are skipped so the stream stays aligned.
		while (data.readNextHeader()) {
			String key = data.getKey();
			int dataSize = data.getDataSize();
			if (PREFECTURE_FRAME_KEY.equals(key)) {
				byte[] dataBuf = new byte[dataSize];
				data.readEntityData(dataBuf, 0 , dataSize);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(dataBuf));
				mPrefectureFrames = new int[PREFECTURE_FRAME_COUNT];
				for (int i = 0; i < PREFECTURE_FRAME_COUNT; i++) {
					mPrefectureFrames[i] = in.readInt();
				}
				
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < PREFECTURE_FRAME_COUNT; i++) {
					// Only flags equal to 1 produce an update, so rows saved as 0 keep whatever
					// value they already have on this device.
					if (mPrefectureFrames[i] == 1) {
						// Slot i maps to _id i + 1, so slot 0 updates the row with _id 1.
						operations.add(ContentProviderOperation.newUpdate(JapaneseNyalanFrames.CONTENT_URI)
								.withSelection("_id = ?", new String[]{String.valueOf(i + 1)})
								.withValue("enabled", 1)
								.build());
					}
				}
				try {
					// All updates for one entity are applied as a single batch under the provider
					// authority.
					getContentResolver().applyBatch("jp.co.solnevan.NyalanCamera", operations);
				} catch (RemoteException e) {
					// Both failure types are rethrown as IOException, the only checked exception
					// this callback declares.
					throw new IOException(e.getMessage());
				} catch (OperationApplicationException e) {
					throw new IOException(e.getMessage());
				}
			} else if (GEOFENCE_FRAME_KEY.equals(key)) {
				byte[] dataBuf = new byte[dataSize];
				data.readEntityData(dataBuf, 0 , dataSize);
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(dataBuf));
				mGeoFenceFrames = new int[GEOFENCE_FRAME_COUNT];
				for (int i = 0; i < GEOFENCE_FRAME_COUNT; i++) {
					mGeoFenceFrames[i] = in.readInt();
				}
				
				ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
				for (int i = 0; i < GEOFENCE_FRAME_COUNT; i++) {
					if (mGeoFenceFrames[i] == 1) {
						operations.add(ContentProviderOperation.newUpdate(GeoFenceNyalanFrames.CONTENT_URI)
								.withSelection("_id = ?", new String[]{String.valueOf(i + 1)})
								.withValue("enabled", 1)
								.build());
					}
				}
				try {
					getContentResolver().applyBatch("jp.co.solnevan.NyalanCamera", operations);
				} catch (RemoteException e) {
					throw new IOException(e.getMessage());
				} catch (OperationApplicationException e) {
					throw new IOException(e.getMessage());
				}
			} else {
				data.skipEntityData();
			}
		}
		// Records the restored flags so that the next backup only writes when they later change.
		writeStateFile(newState);
	}
}
