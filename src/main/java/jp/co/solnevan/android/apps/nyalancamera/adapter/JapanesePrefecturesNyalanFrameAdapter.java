/*
 * Lists one frame per prefecture, 47 in all, for the frame picker, and decides availability from a
 * content provider instead of from the frame resources. buildItems fixes the order of the entries,
 * and isEnabled maps each list position to a provider row by querying
 * JapaneseNyalanFrames.CONTENT_URI for _id = position + 1 and reading its enabled column. So the
 * order here and the row ids in that table must stay in step: moving an entry changes which row
 * controls it. getView in PhotoFrameAdapter calls isEnabled each time a tile is bound, so every
 * bind issues one query.
 */
package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;

import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.provider.JapaneseNyalanFrames;

/**
 * 
 * 47都道府県フレームを使いますん。
 *
 */
public final class JapanesePrefecturesNyalanFrameAdapter extends PhotoFrameAdapter {

  /**
   * Exactly the number of entries added below, so the list never has to grow; adding an entry
   * would mean raising this too.
   */
  private static final int ITEM_SIZE = 47;

  /**
   * Zero-length array handed to toArray, which then allocates a correctly sized result; it can be
   * shared because it holds nothing.
   */
  private static final PhotoFrame[] EMPTY_ARRAY = new PhotoFrame[0];
  
  // フレーム・テンプレートのビルド
  public static PhotoFrame[] buildItems() {
    final PhotoFrame[] ret;
    final ArrayList<PhotoFrame> init = new ArrayList<PhotoFrame>(ITEM_SIZE);

    //
    // 北海道
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_hokkaido,
      R.drawable.ic_nyalan_frame_hokkaido_normal,
      R.drawable.ic_nyalan_frame_hokkaido,
      R.drawable.nyalan_frame_hokkaido,
      "北海道"
    ));
    //
    // 東北
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_aomori,
      R.drawable.ic_nyalan_frame_aomori_normal,
      R.drawable.ic_nyalan_frame_aomori,
      R.drawable.nyalan_frame_aomori,
      "青森"
    ));
    // Each entry uses the five-argument constructor: the _normal drawable becomes
    // mNotificationIconResId and the other icon becomes mIconResId, which getView draws above the
    // title. Iwate is the third entry, position 2, so isEnabled looks up _id "3".
    init.add(new PhotoFrame(
      R.string.nyalan_frame_iwate,
      R.drawable.ic_nyalan_frame_iwate_normal,
      R.drawable.ic_nyalan_frame_iwate,
      R.drawable.nyalan_frame_iwate,
      "岩手"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_miyagi,
      R.drawable.ic_nyalan_frame_miyagi_normal,
      R.drawable.ic_nyalan_frame_miyagi,
      R.drawable.nyalan_frame_miyagi,
      "宮城"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_akita,
      R.drawable.ic_nyalan_frame_akita_normal,
      R.drawable.ic_nyalan_frame_akita,
      R.drawable.nyalan_frame_akita,
      "秋田"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_yamagata,
      R.drawable.ic_nyalan_frame_yamagata_normal,
      R.drawable.ic_nyalan_frame_yamagata,
      R.drawable.nyalan_frame_yamagata,
      "山形"
    ));
    // Fukushima is position 6 and row _id 7; the region comments in this method produce no list
    // items, so they take no positions.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_fukushima,
      R.drawable.ic_nyalan_frame_fukushima_normal,
      R.drawable.ic_nyalan_frame_fukushima,
      R.drawable.nyalan_frame_fukushima,
      "福島"
    ));
    //
    // 関東
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_tochigi,
      R.drawable.ic_nyalan_frame_tochigi_normal,
      R.drawable.ic_nyalan_frame_tochigi,
      R.drawable.nyalan_frame_tochigi,
      "栃木"
    ));
    // Gunma is position 8 and row 9, while Tochigi above it is position 7 and row 8, so swapping
    // these two entries would swap which database rows enable them.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_gunma,
      R.drawable.ic_nyalan_frame_gunma_normal,
      R.drawable.ic_nyalan_frame_gunma,
      R.drawable.nyalan_frame_gunma,
      "群馬"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_ibaraki,
      R.drawable.ic_nyalan_frame_ibaraki_normal,
      R.drawable.ic_nyalan_frame_ibaraki,
      R.drawable.nyalan_frame_ibaraki,
      "茨城"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_saitama,
      R.drawable.ic_nyalan_frame_saitama_normal,
      R.drawable.ic_nyalan_frame_saitama,
      R.drawable.nyalan_frame_saitama,
      "埼玉"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_chiba,
      R.drawable.ic_nyalan_frame_chiba_normal,
      R.drawable.ic_nyalan_frame_chiba,
      R.drawable.nyalan_frame_chiba,
      "千葉"
    ));
    // Tokyo sits at position 12, so its tile is enabled only when the row with _id 13 has enabled
    // equal to 1.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_tokyo,
      R.drawable.ic_nyalan_frame_tokyo_normal,
      R.drawable.ic_nyalan_frame_tokyo,
      R.drawable.nyalan_frame_tokyo,
      "東京"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kanagawa,
      R.drawable.ic_nyalan_frame_kanagawa_normal,
      R.drawable.ic_nyalan_frame_kanagawa,
      R.drawable.nyalan_frame_kanagawa,
      "神奈川"
    ));
    //
    // 中部
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_yamanashi,
      R.drawable.ic_nyalan_frame_yamanashi_normal,
      R.drawable.ic_nyalan_frame_yamanashi,
      R.drawable.nyalan_frame_yamanashi,
      "山梨"
    ));
    // All 47 entries have a non-zero frame drawable, so the inherited rule would enable every one;
    // the override below replaces that rule with the provider lookup.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_nagano,
      R.drawable.ic_nyalan_frame_nagano_normal,
      R.drawable.ic_nyalan_frame_nagano,
      R.drawable.nyalan_frame_nagano,
      "長野"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_niigata,
      R.drawable.ic_nyalan_frame_niigata_normal,
      R.drawable.ic_nyalan_frame_niigata,
      R.drawable.nyalan_frame_niigata,
      "新潟"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_toyama,
      R.drawable.ic_nyalan_frame_toyama_normal,
      R.drawable.ic_nyalan_frame_toyama,
      R.drawable.nyalan_frame_toyama,
      "富山"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_ishikawa,
      R.drawable.ic_nyalan_frame_ishikawa_normal,
      R.drawable.ic_nyalan_frame_ishikawa,
      R.drawable.nyalan_frame_ishikawa,
      "石川"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_fukui,
      R.drawable.ic_nyalan_frame_fukui_normal,
      R.drawable.ic_nyalan_frame_fukui,
      R.drawable.nyalan_frame_fukui,
      "福井"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_shizuoka,
      R.drawable.ic_nyalan_frame_shizuoka_normal,
      R.drawable.ic_nyalan_frame_shizuoka,
      R.drawable.nyalan_frame_shizuoka,
      "静岡"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_gifu,
      R.drawable.ic_nyalan_frame_gifu_normal,
      R.drawable.ic_nyalan_frame_gifu,
      R.drawable.nyalan_frame_gifu,
      "岐阜"
    ));
    // Aichi is position 22, row 23.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_aichi,
      R.drawable.ic_nyalan_frame_aichi_normal,
      R.drawable.ic_nyalan_frame_aichi,
      R.drawable.nyalan_frame_aichi,
      "愛知"
    ));
    //
    // 近畿
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_mie,
      R.drawable.ic_nyalan_frame_mie_normal,
      R.drawable.ic_nyalan_frame_mie,
      R.drawable.nyalan_frame_mie,
      "三重"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_shiga,
      R.drawable.ic_nyalan_frame_shiga_normal,
      R.drawable.ic_nyalan_frame_shiga,
      R.drawable.nyalan_frame_shiga,
      "滋賀"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kyoto,
      R.drawable.ic_nyalan_frame_kyoto_normal,
      R.drawable.ic_nyalan_frame_kyoto,
      R.drawable.nyalan_frame_kyoto,
      "京都"
    ));
    // Osaka is position 26, _id 27. The label string is stored in PhotoFrame.mLabel, but the
    // adapter's own views show only the title resource and icon.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_osaka,
      R.drawable.ic_nyalan_frame_osaka_normal,
      R.drawable.ic_nyalan_frame_osaka,
      R.drawable.nyalan_frame_osaka,
      "大阪"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_hyogo,
      R.drawable.ic_nyalan_frame_hyogo_normal,
      R.drawable.ic_nyalan_frame_hyogo,
      R.drawable.nyalan_frame_hyogo,
      "兵庫"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_nara,
      R.drawable.ic_nyalan_frame_nara_normal,
      R.drawable.ic_nyalan_frame_nara,
      R.drawable.nyalan_frame_nara,
      "奈良"
    ));
    // Wakayama is position 29, row 30.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_wakayama,
      R.drawable.ic_nyalan_frame_wakayama_normal,
      R.drawable.ic_nyalan_frame_wakayama,
      R.drawable.nyalan_frame_wakayama,
      "和歌山"
    ));
    //
    // 中国
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_tottori,
      R.drawable.ic_nyalan_frame_tottori_normal,
      R.drawable.ic_nyalan_frame_tottori,
      R.drawable.nyalan_frame_tottori,
      "鳥取"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_shimane,
      R.drawable.ic_nyalan_frame_shimane_normal,
      R.drawable.ic_nyalan_frame_shimane,
      R.drawable.nyalan_frame_shimane,
      "島根"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_okayama,
      R.drawable.ic_nyalan_frame_okayama_normal,
      R.drawable.ic_nyalan_frame_okayama,
      R.drawable.nyalan_frame_okayama,
      "岡山"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_hiroshima,
      R.drawable.ic_nyalan_frame_hiroshima_normal,
      R.drawable.ic_nyalan_frame_hiroshima,
      R.drawable.nyalan_frame_hiroshima,
      "広島"
    ));
    // Yamaguchi is position 34, row 35.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_yamaguchi,
      R.drawable.ic_nyalan_frame_yamaguchi_normal,
      R.drawable.ic_nyalan_frame_yamaguchi,
      R.drawable.nyalan_frame_yamaguchi,
      "山口"
    ));
    //
    // 四国
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_tokushima,
      R.drawable.ic_nyalan_frame_tokushima_normal,
      R.drawable.ic_nyalan_frame_tokushima,
      R.drawable.nyalan_frame_tokushima,
      "徳島"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kagawa,
      R.drawable.ic_nyalan_frame_kagawa_normal,
      R.drawable.ic_nyalan_frame_kagawa,
      R.drawable.nyalan_frame_kagawa,
      "香川"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_ehime,
      R.drawable.ic_nyalan_frame_ehime_normal,
      R.drawable.ic_nyalan_frame_ehime,
      R.drawable.nyalan_frame_ehime,
      "愛媛"
    ));
    // Kochi is position 38, row 39.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kochi,
      R.drawable.ic_nyalan_frame_kochi_normal,
      R.drawable.ic_nyalan_frame_kochi,
      R.drawable.nyalan_frame_kochi,
      "高知"
    ));
    //
    // 九州
    //
    init.add(new PhotoFrame(
      R.string.nyalan_frame_fukuoka,
      R.drawable.ic_nyalan_frame_fukuoka_normal,
      R.drawable.ic_nyalan_frame_fukuoka,
      R.drawable.nyalan_frame_fukuoka,
      "福岡"
    ));
    // Saga is position 40 and row 41; Fukuoka just before it is position 39 and row 40.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_saga,
      R.drawable.ic_nyalan_frame_saga_normal,
      R.drawable.ic_nyalan_frame_saga,
      R.drawable.nyalan_frame_saga,
      "佐賀"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_nagasaki,
      R.drawable.ic_nyalan_frame_nagasaki_normal,
      R.drawable.ic_nyalan_frame_nagasaki,
      R.drawable.nyalan_frame_nagasaki,
      "長崎"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kumamoto,
      R.drawable.ic_nyalan_frame_kumamoto_normal,
      R.drawable.ic_nyalan_frame_kumamoto,
      R.drawable.nyalan_frame_kumamoto,
      "熊本"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_oita,
      R.drawable.ic_nyalan_frame_oita_normal,
      R.drawable.ic_nyalan_frame_oita,
      R.drawable.nyalan_frame_oita,
      "大分"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_miyazaki,
      R.drawable.ic_nyalan_frame_miyazaki_normal,
      R.drawable.ic_nyalan_frame_miyazaki,
      R.drawable.nyalan_frame_miyazaki,
      "宮崎"
    ));
    init.add(new PhotoFrame(
      R.string.nyalan_frame_kagoshima,
      R.drawable.ic_nyalan_frame_kagoshima_normal,
      R.drawable.ic_nyalan_frame_kagoshima,
      R.drawable.nyalan_frame_kagoshima,
      "鹿児島"
    ));
    // Okinawa is the last entry, position 46, tied to the row with _id 47; unlike the other
    // adapters, this list has no coming-soon placeholder.
    init.add(new PhotoFrame(
      R.string.nyalan_frame_okinawa,
      R.drawable.ic_nyalan_frame_okinawa_normal,
      R.drawable.ic_nyalan_frame_okinawa,
      R.drawable.nyalan_frame_okinawa,
      "沖縄"
    ));

    // toArray returns a new 47-element array, which the adapter constructor then copies again into
    // its own field.
    ret = init.toArray(EMPTY_ARRAY);

    // Each call builds fresh PhotoFrame objects, so separate callers get independent arrays.
    return ret;
  }

  /**
   * Taken from the context at construction and reused by every isEnabled call.
   */
  private ContentResolver mContentResolver;

  public JapanesePrefecturesNyalanFrameAdapter(Context context) {
    // The base constructor only copies the array and fetches the inflater, so running it before
    // the resolver is assigned never reaches isEnabled.
    super(context, buildItems());
    mContentResolver = context.getContentResolver();
  }

  /**
   * Replaces the frame-id rule of PhotoFrameAdapter; because areAllItemsEnabled returns false,
   * list views consult this method per position.
   */
  @Override
  public boolean isEnabled(int position) {
    // DB内のenabledカラムを見る＞＜
    final String[] projection = { "enabled" };
    // Row ids start at 1 while positions start at 0: position 0 (Hokkaido) asks for _id "1" and
    // position 46 (Okinawa) asks for "47".
    final String[] selectionArgs = { String.valueOf(position + 1) };
    // Runs synchronously on the caller's thread; since getView calls isEnabled, this query happens
    // once per tile bind.
    final Cursor c = mContentResolver.query(JapaneseNyalanFrames.CONTENT_URI, projection, "_id = ?", selectionArgs, null);
    try {
      // A null cursor or an empty result, meaning no row has that id, falls through to return
      // false.
      if (c != null && c.moveToNext()) {
        // Only the integer value 1 counts as enabled; 0 or any other value leaves the tile
        // disabled.
        return (c.getInt(c.getColumnIndex("enabled")) == 1);
      }
    } finally {
      // The finally block closes the cursor both on the early return above and on the fall-through
      // path.
      if (c != null) {
        c.close();
      }
    }
    // Reached when the provider returned no cursor or no matching row, so an unknown position is
    // treated as disabled.
    return false;
  }
}
