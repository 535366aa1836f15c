package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * 世界のにゃらんフレーム
 *
 */
public final class WorldNyalanFrameAdapter extends PhotoFrameAdapter {

  private static final int ITEM_SIZE = 5;

  private static final PhotoFrame[] EMPTY_ARRAY = new PhotoFrame[0];

  // フレーム・テンプレートのビルド
  private static PhotoFrame[] buildItems() {
    final ArrayList<PhotoFrame> init = new ArrayList<PhotoFrame>(ITEM_SIZE);

    init.add(new PhotoFrame(
        R.string.nyalan_frame_lunar_new_year,
        R.drawable.ic_nyalan_frame_lunar_new_year,
        R.drawable.nyalan_frame_lunar_new_year,
        "旧正月"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_kungfu,
        R.drawable.ic_nyalan_frame_kungfu,
        R.drawable.nyalan_frame_kungfu,
        "カンフー"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_aloha,
        R.drawable.ic_nyalan_frame_aloha,
        R.drawable.nyalan_frame_aloha,
        "アロハ"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_hula,
        R.drawable.ic_nyalan_frame_hula,
        R.drawable.nyalan_frame_hula,
        "フラ"
    ));
    // Placeholder with frame 0 and a null label. The base isEnabled reports it disabled.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_coming_soon,
      R.drawable.ic_nyalan_frame_coming_soon,
      0,
      null));

    return init.toArray(EMPTY_ARRAY);
  }

  public WorldNyalanFrameAdapter(Context context) {
    super(context, buildItems());
  }
}
