package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.Context;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * 旅行にゃらんフレーム
 *
 */
public final class TravelNyalanFrameAdapter extends PhotoFrameAdapter {

  private static final int ITEM_SIZE = 7;

  private static final PhotoFrame[] EMPTY_ARRAY = new PhotoFrame[0];

  // フレーム・テンプレートのビルド
  private static PhotoFrame[] buildItems() {
    final ArrayList<PhotoFrame> init = new ArrayList<PhotoFrame>(ITEM_SIZE);

    init.add(new PhotoFrame(
        R.string.nyalan_frame_departure,
        R.drawable.ic_nyalan_frame_departure,
        R.drawable.nyalan_frame_departure,
        "出発"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_arrival,
        R.drawable.ic_nyalan_frame_arrival,
        R.drawable.nyalan_frame_arrival,
        "到着"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_onsen,
        R.drawable.ic_nyalan_frame_onsen,
        R.drawable.nyalan_frame_onsen,
        "温泉"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_hungry,
        R.drawable.ic_nyalan_frame_hungry,
        R.drawable.nyalan_frame_hungry,
        "はらぺこ"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_futon,
        R.drawable.ic_nyalan_frame_futon,
        R.drawable.nyalan_frame_futon,
        "布団"
    ));
    init.add(new PhotoFrame(
        R.string.nyalan_frame_mewing,
        R.drawable.ic_nyalan_frame_mewing,
        R.drawable.nyalan_frame_mewing,
        "にゃーにゃー"
    ));
    // Placeholder with frame 0 and a null label. The base isEnabled reports it disabled.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_coming_soon,
      R.drawable.ic_nyalan_frame_coming_soon,
      0,
      null));

    return init.toArray(EMPTY_ARRAY);
  }

  public TravelNyalanFrameAdapter(Context context) {
    super(context, buildItems());
  }
}
