package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.provider.GeoFenceNyalanFrames;

/**
 * にゃらん東京観光フレーム（位置情報で解除するフレームとレアフレーム）
 *
 */
public final class SpecialNyalanFrameAdapter extends PhotoFrameAdapter {

  /** 位置情報で解除するフレームの数（geo_fence_nyalan_frames の行数） */
  private static final int GEOFENCE_FRAME_COUNT = 7;

  /** レアフレーム1が解除される解除済みフレーム数 */
  private static final int RARE1_UNLOCK_COUNT = 3;

  /** レアフレーム2が解除される解除済みフレーム数 */
  private static final int RARE2_UNLOCK_COUNT = 7;

  private static final int ITEM_SIZE = GEOFENCE_FRAME_COUNT + 2;

  private static final PhotoFrame[] EMPTY_ARRAY = new PhotoFrame[0];

  // フレーム・テンプレートのビルド
  public static PhotoFrame[] buildItems() {
    final PhotoFrame[] ret;
    // Position i is geofence row _id i + 1, in database order; rare1 and rare2 stay last, where
    // the unlock dialog of the camera and edit screens looks for them.
    final ArrayList<PhotoFrame> init = new ArrayList<PhotoFrame>(ITEM_SIZE);

    init.add(new PhotoFrame(
      R.string.nyalan_frame_asakusa,
      R.drawable.ic_nyalan_frame_asakusa_normal,
      R.drawable.ic_nyalan_frame_asakusa,
      R.drawable.nyalan_frame_asakusa,
      "浅草"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_shinjyuku,
      R.drawable.ic_nyalan_frame_shinjyuku_normal,
      R.drawable.ic_nyalan_frame_shinjyuku,
      R.drawable.nyalan_frame_shinjyuku,
      "新宿"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_harajyuku,
      R.drawable.ic_nyalan_frame_harajyuku_normal,
      R.drawable.ic_nyalan_frame_harajyuku,
      R.drawable.nyalan_frame_harajyuku,
      "原宿"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_tokyo_station,
      R.drawable.ic_nyalan_frame_tokyo_station_normal,
      R.drawable.ic_nyalan_frame_tokyo_station,
      R.drawable.nyalan_frame_tokyo_station,
      "東京駅"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_akihabara,
      R.drawable.ic_nyalan_frame_akihabara_normal,
      R.drawable.ic_nyalan_frame_akihabara,
      R.drawable.nyalan_frame_akihabara,
      "秋葉原"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_roppongi,
      R.drawable.ic_nyalan_frame_roppongi_normal,
      R.drawable.ic_nyalan_frame_roppongi,
      R.drawable.nyalan_frame_roppongi,
      "六本木"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kichijoji,
      R.drawable.ic_nyalan_frame_kichijoji_normal,
      R.drawable.ic_nyalan_frame_kichijoji,
      R.drawable.nyalan_frame_kichijoji,
      "吉祥寺"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_rare1,
      R.drawable.ic_nyalan_frame_rare1_normal,
      R.drawable.ic_nyalan_frame_rare1,
      R.drawable.nyalan_frame_rare1,
      "俊介くん×にゃらん1"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_rare2,
      R.drawable.ic_nyalan_frame_rare2_normal,
      R.drawable.ic_nyalan_frame_rare2,
      R.drawable.nyalan_frame_rare2,
      "俊介くん×にゃらん2"
    ));

    ret = init.toArray(EMPTY_ARRAY);

    return ret;
  }

  private ContentResolver mContentResolver;

  public SpecialNyalanFrameAdapter(Context context) {
    super(context, buildItems());
    mContentResolver = context.getContentResolver();
  }

  /**
   * A place frame is enabled by its geofence row; rare1 once 3 place frames are unlocked, rare2
   * once all 7 are, as ProfilePassport notifies them.
   */
  @Override
  public boolean isEnabled(int position) {
    if (position < GEOFENCE_FRAME_COUNT) {
      final String[] projection = { "enabled" };
      final String[] selectionArgs = { String.valueOf(position + 1) };
      final Cursor c = mContentResolver.query(GeoFenceNyalanFrames.CONTENT_URI, projection, "_id = ?", selectionArgs, null);
      try {
        if (c != null && c.moveToNext()) {
          return (c.getInt(c.getColumnIndex("enabled")) == 1);
        }
      } finally {
        if (c != null) {
          c.close();
        }
      }
      return false;
    }
    final int count = getUnlockedFrameCount();
    if (position == GEOFENCE_FRAME_COUNT) {
      return count >= RARE1_UNLOCK_COUNT;
    }
    return count >= RARE2_UNLOCK_COUNT;
  }

  private int getUnlockedFrameCount() {
    int count = 0;
    final Cursor c = mContentResolver.query(GeoFenceNyalanFrames.CONTENT_URI, new String[] { "_id" }, "enabled = ?", new String[] { String.valueOf(1) }, null);
    if (c != null) {
      try {
        count = c.getCount();
      } finally {
        c.close();
      }
    }
    return count;
  }
}
