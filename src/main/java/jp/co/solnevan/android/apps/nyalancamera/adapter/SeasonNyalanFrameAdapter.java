/*
 * Supplies the frame picker with four seasonal frames followed by a placeholder whose frame id is
 * 0, so the inherited isEnabled shows that last tile as disabled; each constructor call builds a
 * new array and passes it to PhotoFrameAdapter.
 */
package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * 四季フレーム一覧アダプタ
 *
 */
public final class SeasonNyalanFrameAdapter extends PhotoFrameAdapter {

  /**
   * A capacity hint only; five entries are added, so the list grows past it.
   */
  private static final int ITEM_SIZE = 4;

  private static final PhotoFrame[] EMPTY_ARRAY = new PhotoFrame[0];

  // フレーム・テンプレートのビルド
  private static PhotoFrame[] buildItems() {
    final ArrayList<PhotoFrame> init = new ArrayList<PhotoFrame>(ITEM_SIZE);

    init.add(new PhotoFrame(
        R.string.nyalan_frame_new_year,
        R.drawable.ic_nyalan_frame_new_year,
        R.drawable.nyalan_frame_new_year,
        "お正月"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_xmas,
        R.drawable.ic_nyalan_frame_xmas,
        R.drawable.nyalan_frame_xmas,
        "クリスマス"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_summer,
        R.drawable.ic_nyalan_frame_summer,
        R.drawable.nyalan_frame_summer,
        "夏"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_autumn,
        R.drawable.ic_nyalan_frame_autumn,
        R.drawable.nyalan_frame_autumn,
        "秋"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_coming_soon,
      R.drawable.ic_nyalan_frame_coming_soon,
      0,
      null));

    // toArray allocates a new five-element array because the shared empty array is too small to
    // hold the entries.
    return init.toArray(EMPTY_ARRAY);
  }

  public SeasonNyalanFrameAdapter(Context context) {
    super(context, buildItems());
  }
}
