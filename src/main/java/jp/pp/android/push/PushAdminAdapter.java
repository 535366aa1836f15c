/*
 * Backs the push settings list: a header row, a push on/off toggle row, and a link row to further
 * settings that appears only while push is on and at least one of four plugins is enabled.
 * onItemClick flips the toggle, adds or removes the link row, broadcasts the change with
 * MessageSender and returns a code the caller uses to choose its next step. getView draws rows
 * much like the config list, except that the header never shows a right-hand widget.
 */
package jp.pp.android.push;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;

import jp.pp.android.plugin.BasePlugin;
import jp.pp.android.plugin.PluginManager;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.MessageSender;

@SuppressWarnings("javadoc")
public final class PushAdminAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<PushItem> items;

    private final HashMap<String, Integer> indexByKey = new HashMap<String, Integer>();

    private PushItem getItemAt(final int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    private static final class PushRowHolder {
        private TextView detailText;

        private TextView titleText;

        private ImageView titleIcon;

        private View titleContainer;

        private ImageView rightImage;

        private ToggleButton rightToggle;

    }

    /**
     * Builds rows at fixed positions: 0 is the header (type 1), 1 is the push toggle (type 2), and
     * 2 is the optional link row (type 3).
     */
    public PushAdminAdapter(final Activity activity, final boolean isPushEnabled) {
        Log.d("PPPushAdminPushActivity#constrctor");
        this.activity = activity;
        items = new ArrayList<PushItem>();
        final int adminPushTitle = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_admin_push_title");
        items.add(new PushItem(1, this.activity.getString(adminPushTitle), -1, null, -2));
        final int togleState = isPushEnabled ? 1 : 0;
        final int pushTitle = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_admin_notify_title");
        final int pushDetail = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_admin_notify_detail");
        // Records the toggle row's index, which is 1, before the row is added.
        indexByKey.put("push_config", items.size());
        items.add(new PushItem(2, this.activity.getString(pushTitle), -1, this.activity.getString(pushDetail), togleState));
        if (isPushEnabled && isAnyPresetEnabled(this.activity.getApplicationContext())) {
            addToConfigItem();
        }
    }

    private void addToConfigItem() {
        final int pushConfigTitle = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_admin_to_config");
        items.add(new PushItem(3, this.activity.getString(pushConfigTitle), -1, null, -2));
    }

    /**
     * Checks four plugins in order and stops at the first one that is enabled.
     */
    private static boolean isAnyPresetEnabled(final Context context) {
        return PluginManager.getInstance(context).isEnabled(BasePlugin.locationName) || PluginManager.getInstance(context).isEnabled(BasePlugin.profileName) || PluginManager.getInstance(context).isEnabled(BasePlugin.webName) || PluginManager.getInstance(context).isEnabled(BasePlugin.appName);
    }

    // returns 1 when push was turned on, 2 when turned off, 3 for the config row, 0 otherwise
    public final int onItemClick(final int position, final Activity context) {
        final PushItem item = getItemAt(position);
        int checkType = 0;
        // Type 1 closes the activity and returns 0.
        switch (item.getType()) {
            case 1:
                context.finish();
                break;
            case 2:
                final int state = item.getState() == 1 ? 0 : 1;
                item.setState(state);
                checkType = 2;
                if (state == 1) {
                    checkType = 1;
                    // A size of 3 means the link row is already there, so it is never added twice.
                    // For example, [header, toggle] with one plugin enabled becomes [header,
                    // toggle, link].
                    if (items.size() != 3) {
                        if (isAnyPresetEnabled(context.getApplicationContext())) {
                            addToConfigItem();
                        }
                    }
                    MessageSender.send(context.getApplicationContext(), "setting_push_config", true);
                } else {
                    // Turning push off removes the link row at index 2 if it is present.
                    if (items.size() == 3) {
                        items.remove(2);
                    }
                    MessageSender.send(context.getApplicationContext(), "setting_push_config", false);
                }
                // Needed because the list length may have just changed.
                notifyDataSetChanged();
                break;
            case 3:
                checkType = 3;
                break;
        }
        return checkType;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getItemAt(position);
    }

    @Override
    public final long getItemId(final int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).type;
        }
        return -1;
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        Log.d("PPPushAdminPushActivity#getView");
        View itemView = convertView;
        if (itemView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
            itemView = inflater.inflate(ResourceHelper.getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_ppp_admin_row"), parent, false);
        }
        PushRowHolder holder;
        if (itemView.getTag() != null) {
            holder = (PushRowHolder) itemView.getTag();
        } else {
            holder = new PushRowHolder();
            holder.titleText = (TextView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_title_text"));
            holder.titleIcon = (ImageView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_title_icon"));
            holder.titleContainer = itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_title"));
            holder.detailText = (TextView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_detail_text"));
            holder.rightImage = (ImageView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_right_img"));
            holder.rightToggle = (ToggleButton) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_right_toggle"));
            itemView.setTag(holder);
        }
        final PushItem item = items.get(position);
        if (TextUtils.isEmpty(item.title)) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.title);
        }
        if (item.iconRes == -1) {
            holder.titleIcon.setVisibility(View.GONE);
        } else {
            holder.titleIcon.setVisibility(View.VISIBLE);
            holder.titleIcon.setImageResource(item.iconRes);
        }
        if (TextUtils.isEmpty(item.title) && item.iconRes == -1) {
            holder.titleContainer.setVisibility(View.GONE);
        } else {
            holder.titleContainer.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(item.detail)) {
            holder.detailText.setVisibility(View.GONE);
        } else {
            holder.detailText.setVisibility(View.VISIBLE);
            holder.detailText.setText(item.detail);
        }
        // The header row hides both right-hand widgets, whatever its state.
        if (item.getType() == 1) {
            holder.rightImage.setVisibility(View.GONE);
            holder.rightToggle.setVisibility(View.GONE);
        } else {
            if (item.state == -1) {
                holder.rightImage.setVisibility(View.VISIBLE);
                holder.rightToggle.setVisibility(View.GONE);
            } else if (item.state == -2) {
                holder.rightImage.setVisibility(View.INVISIBLE);
                holder.rightToggle.setVisibility(View.GONE);
            } else {
                holder.rightToggle.setChecked(1 == item.state);
                holder.rightImage.setVisibility(View.GONE);
                holder.rightToggle.setVisibility(View.VISIBLE);
            }
        }
        itemView.setEnabled(item.state != 2);
        return itemView;
    }

    public static final class PushItem {
        private final int type;

        private int state;

        private final String title;

        private final String detail;

        private final int iconRes;

        public PushItem(final int type, final String title, final int iconRes, final String detail, final int state) {
            this.type = type;
            this.title = title;
            this.iconRes = iconRes;
            this.detail = detail;
            this.state = state;
        }

        public final int getType() {
            return type;
        }

        public final void setState(final int newState) {
            state = newState;
        }

        public final int getState() {
            return state;
        }
    }
}
