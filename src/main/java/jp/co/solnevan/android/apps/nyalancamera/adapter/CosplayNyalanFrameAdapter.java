/*
 * Supplies the frame picker with a fixed set of costume frames: buildItems creates four frames
 * plus a trailing placeholder, and the constructor hands that array to PhotoFrameAdapter, whose
 * inherited isEnabled rule decides which tiles can be chosen.
 */
package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * コスプレにゃらんフレーム
 * 
 */
public final class CosplayNyalanFrameAdapter extends PhotoFrameAdapter {

  /**
   * Only a starting capacity; five entries are added below, so the list simply grows past it.
   */
  private static final int ITEM_SIZE = 4;

  private static final PhotoFrame[] EMPTY_ARRAY = new PhotoFrame[0];

  // フレーム・テンプレートのビルド
  private static PhotoFrame[] buildItems() {
    final PhotoFrame[] ret;
    final ArrayList<PhotoFrame> init = new ArrayList<PhotoFrame>(ITEM_SIZE);

    init.add(new PhotoFrame(
        R.string.nyalan_frame_traveling_bag,
        R.drawable.ic_nyalan_frame_traveling_bag,
        R.drawable.nyalan_frame_traveling_bag,
        "にゃらん鞄"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_cat_ear,
        R.drawable.ic_nyalan_frame_cat_ear,
        R.drawable.nyalan_frame_cat_ear,
        "ネコミミ"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_hand_towel_and_tub,
        R.drawable.ic_nyalan_frame_hand_towel_and_tub,
        R.drawable.nyalan_frame_hand_towel_and_tub,
        "手ぬぐいと桶"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_pad,
        R.drawable.ic_nyalan_frame_pad,
        R.drawable.nyalan_frame_pad,
        "肉球"
    ));
    // A frame resource of 0 makes the inherited isEnabled return false, so this last tile shows
    // its title and icon but cannot be chosen.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_coming_soon,
      R.drawable.ic_nyalan_frame_coming_soon,
      0,
      null));

    // The shared empty array is too small to hold the entries, so toArray allocates a new
    // five-element PhotoFrame array.
    ret = init.toArray(EMPTY_ARRAY);

    return ret;
  }

  public CosplayNyalanFrameAdapter(Context context) {
    super(context, buildItems());
  }
}
