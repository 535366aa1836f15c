/*
 * Base adapter for frame pickers: it keeps its own copy of the PhotoFrame array it is given, and
 * getView turns each entry into a single TextView tile showing the title with the icon above it.
 * Enabled state comes from isEnabled, which subclasses may replace, and getView applies it on
 * every bind.
 */
package jp.co.solnevan.android.apps.nyalancamera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import jp.co.solnevan.android.apps.nyalancamera.R;

/**
 * フレームの選択時に利用するアダプタ。
 *
 */
public class PhotoFrameAdapter extends BaseAdapter {

  private final PhotoFrame[] mItems;
  private final Context mContext;
  private final LayoutInflater mInflater;

  /**
   * The array is copied so later writes to the caller's array do not change the list; the
   * PhotoFrame objects themselves are shared.
   */
  protected PhotoFrameAdapter(Context context, PhotoFrame[] frames) {
    mContext = context;
    mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final PhotoFrame[] tmp;
    if (frames != null) {
      tmp = new PhotoFrame[frames.length];
      System.arraycopy(frames, 0, tmp, 0, frames.length);
    } else {
      tmp = null;
    }
    mItems = tmp;
  }

  public Context getContext() {
    return mContext;
  }

  @Override
  public int getCount() {
    return mItems.length;
  }

  @Override
  public PhotoFrame getItem(int position) {
    return mItems[position];
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final View ret;
    final ViewHolder holder;

    if (convertView == null) {
      // Inflated without a parent, so the layout params are set explicitly; the layout's root view
      // must be a TextView for the cast below.
      ret = mInflater.inflate(R.layout.adapter_frame_item, null);
      ret.setLayoutParams(new AbsListView.LayoutParams(
        AbsListView.LayoutParams.WRAP_CONTENT,
        AbsListView.LayoutParams.WRAP_CONTENT));
      holder = new ViewHolder();
      holder.mIcon = (TextView) ret;
      ret.setTag(holder);
    } else {
      ret = convertView;
      holder = (ViewHolder) ret.getTag();
    }
    // Set on every bind because a recycled view may still carry the state of the position it
    // showed before.
    ret.setEnabled(isEnabled(position));
    final PhotoFrame item = getItem(position);
    holder.mIcon.setText(item.mTitleResId);

    // ボタンアイコンをセット
    holder.mIcon.setCompoundDrawablesWithIntrinsicBounds(0, item.mIconResId, 0, 0);

    return ret;
  }

  @Override
  public boolean areAllItemsEnabled() {
    // Returning false makes list views ask isEnabled for each position instead of treating every
    // tile as clickable.
    return false;
  }

  @Override
  public boolean isEnabled(int position) {
    // A frame resource of 0 marks a placeholder entry, such as the coming-soon tiles, which stays
    // disabled.
    return getItem(position).mFrameResId != 0;
  }

  static final class ViewHolder {
    TextView mIcon;
  }

  /**
   * データホルダー
   *
   */
  public static final class PhotoFrame {
    /** ランチャーに表示するタイトル名 */
    public final int mTitleResId;
    /** 通知用アイコン */
    public final int mNotificationIconResId;
    /** アイコンリソースID */
    public final int mIconResId;
    /** フレーム */
    public final int mFrameResId;
    /** フレームラベル */
    public final String mLabel;

    public PhotoFrame(int title, int notificationIcon, int icon, int frame, String label) {
      this.mTitleResId = title;
      this.mNotificationIconResId = notificationIcon;
      this.mIconResId = icon;
      this.mFrameResId = frame;
      this.mLabel = label;
    }
    /**
     * The four-argument form reuses the list icon as the notification icon.
     */
    public PhotoFrame(int title, int icon, int frame, String label) {
      this.mTitleResId = title;
      this.mNotificationIconResId = icon;
      this.mIconResId = icon;
      this.mFrameResId = frame;
      this.mLabel = label;
    }
  }
}
