/*
 * Backs a settings list with a header row plus optional GPS and quality toggle rows, built from a
 * map that says which settings exist and whether each is on. toggleItem flips a row's state,
 * redraws the list, sends the new value as one or more presets through PPSdkManager and then
 * broadcasts the change with MessageSender. getView draws each row from its ConfigItem, picking
 * visibility of title, icon, detail and the right-hand image or toggle from the item's fields. The
 * item type selects the behaviour: 1 is the header that closes the activity, and 2 and 3 map into
 * PRESET_KEYS at an offset of 2.
 */
package jp.pp.android.push;

import android.app.Activity;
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
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.tccm.logging.Log;
import jp.pp.android.tccm.util.MessageSender;

@SuppressWarnings("javadoc")
public final class AdminConfigAdapter extends BaseAdapter {
    /**
     * toggleItem indexes this by item type minus 2, so type 2 gives "gps_config" and type 3 gives
     * "quality_config". Entries 1 to 3 are also used directly as preset ids when the quality row
     * changes.
     */
    private static final String[] PRESET_KEYS = new String[] {"gps_config", "quality_config", "web_config", "api_config"};
    private final Activity activity;
    private final ArrayList<ConfigItem> items;

    /**
     * Returns null for an out-of-range position instead of throwing; getItem passes that null on
     * to the list.
     */
    private ConfigItem getItemAt(final int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * One list row. type fixes the row's role and doubles as its item id. state is the only
     * mutable field and decides which right-hand widget getView shows.
     */
    public static final class ConfigItem {
        private final int type;

        // -1: arrow image, -2: hidden image, otherwise toggle state (1 = on)
        private int state;

        private final String title;

        private final String detail;

        private final int iconRes;

        /**
         * The adapter builds the header with state -2 and the toggle rows with state 0 or 1.
         */
        public ConfigItem(final int type, final String title, final int iconRes, final String detail, final int state) {
            this.type = type;
            this.title = title;
            this.iconRes = -1;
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

    private static final class ConfigRowHolder {
        private TextView detailText;

        private TextView titleText;

        private ImageView titleIcon;

        private View titleContainer;

        private ImageView rightImage;

        private ToggleButton rightToggle;

    }

    /**
     * The header row always comes first. The GPS row and the quality row are each added only when
     * their key is present, so the list holds 1 to 3 rows, with GPS before quality. A key mapped
     * to a null Boolean throws NullPointerException when it is unboxed.
     */
    public AdminConfigAdapter(final Activity activity, final HashMap<String, Boolean> activeList) {
        this.activity = activity;
        items = new ArrayList<ConfigItem>();
        final int adminConfigTitle = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_ppp_admin_cpnfig_title");
        // The header has a null detail and state -2, so getView hides the detail text and leaves
        // the right image invisible but still taking up space.
        items.add(new ConfigItem(1, this.activity.getString(adminConfigTitle), -1, null, -2));
        if (activeList.containsKey("gps_config")) {
            // Maps the Boolean to a toggle state: true becomes 1 and false becomes 0.
            final int gpsConfigOn = activeList.get("gps_config") ? 1 : 0;
            final int gpsConfigTitle = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_pp_pink_privacy_gps_title");
            final int gpsConfigDetail = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_pp_pink_privacy_gps_msg");
            items.add(new ConfigItem(2, this.activity.getString(gpsConfigTitle), -1, this.activity.getString(gpsConfigDetail), gpsConfigOn));
        }
        if (activeList.containsKey("quality_config")) {
            final int qualConfigOn = activeList.get("quality_config") ? 1 : 0;
            final int qualConfigTitle = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_pp_pink_privacy_qup_title");
            final int qualConfigDetail = ResourceHelper.getResourceId("jp.pp.android.push", "string", "jp_pp_android_push_pp_pink_privacy_qup_msg");
            items.add(new ConfigItem(3, this.activity.getString(qualConfigTitle), -1, this.activity.getString(qualConfigDetail), qualConfigOn));
        }
    }

    /**
     * Acts on a tap on the row at position. Taps on toggle rows persist and broadcast the new
     * value under adCode; the app context is used for SDK and plugin calls.
     */
    public final void toggleItem(final int position, final Activity context, final String adCode) {
        final ConfigItem item = getItemAt(position);
        // The header row only finishes the activity, with no state change, preset or message.
        if (1 == item.getType()) {
            context.finish();
            return;
        }
        final int i = item.getType();
        // For example, the quality row has type 3, which gives index 1 and so "quality_config".
        // The constructor builds only types 2 and 3, which keeps the index within 0 to 1.
        final String key = PRESET_KEYS[i - 2];
        // Flips 1 to 0, and turns any other value into 1.
        final int state = item.getState() == 1 ? 0 : 1;
        item.setState(state);
        // Redraws before the SDK calls so the toggle shows the new state at once.
        notifyDataSetChanged();
        final Preset preset = new Preset();
        // Set by the branch below to "setting_gps_config" or "setting_quality_config" and used as
        // the broadcast key.
        String checkKey = "";
        if ("gps_config".equals(key)) {
            preset.setPresetId(key);
            preset.setPresetValue(String.valueOf(state));
            PPSdkManager.setPreset(context.getApplicationContext(), adCode, preset, null);
            checkKey = "setting_gps_config";
        } else {
            // the quality setting is applied to every enabled plugin preset
            if (PluginManager.getInstance(context.getApplicationContext()).isEnabled(BasePlugin.profileName)) {
                // One Preset object is reused. Its id and value are overwritten before each
                // setPreset call, so the quality value goes out up to three times, once for each
                // enabled plugin, with a different preset id each time.
                preset.setPresetId(PRESET_KEYS[1]);
                preset.setPresetValue(String.valueOf(state));
                PPSdkManager.setPreset(context.getApplicationContext(), adCode, preset, null);
            }
            if (PluginManager.getInstance(context.getApplicationContext()).isEnabled(BasePlugin.webName)) {
                preset.setPresetId(PRESET_KEYS[2]);
                preset.setPresetValue(String.valueOf(state));
                PPSdkManager.setPreset(context.getApplicationContext(), adCode, preset, null);
            }
            if (PluginManager.getInstance(context.getApplicationContext()).isEnabled(BasePlugin.appName)) {
                preset.setPresetId(PRESET_KEYS[3]);
                preset.setPresetValue(String.valueOf(state));
                PPSdkManager.setPreset(context.getApplicationContext(), adCode, preset, null);
            }
            checkKey = "setting_quality_config";
        }
        // The broadcast value is true only when the new state is 1.
        MessageSender.send(context.getApplicationContext(), checkKey, item.getState() == 1);
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final Object getItem(final int position) {
        return getItemAt(position);
    }

    /**
     * The id is the row type, not the position, and -1 for an out-of-range position.
     */
    @Override
    public final long getItemId(final int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position).type;
        }
        return -1;
    }

    /**
     * Reuses convertView when the list supplies one, and caches the child views in a holder stored
     * in the view tag, so findViewById runs once for each inflated row.
     */
    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent) {
        Log.d("PPPushAdminAdapter#getView");
        View itemView = convertView;
        if (itemView == null) {
            final LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService("layout_inflater");
            // attachToRoot is false because the list view adds the returned row itself.
            itemView = inflater.inflate(ResourceHelper.getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_ppp_admin_row"), parent, false);
        }
        ConfigRowHolder holder;
        if (itemView.getTag() != null) {
            holder = (ConfigRowHolder) itemView.getTag();
        } else {
            holder = new ConfigRowHolder();
            holder.titleText = (TextView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_title_text"));
            holder.titleIcon = (ImageView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_title_icon"));
            holder.titleContainer = itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_title"));
            holder.detailText = (TextView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_left_detail_text"));
            holder.rightImage = (ImageView) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_right_img"));
            holder.rightToggle = (ToggleButton) itemView.findViewById(ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_admin_row_container_right_toggle"));
            itemView.setTag(holder);
        }
        final ConfigItem item = items.get(position);
        if (TextUtils.isEmpty(item.title)) {
            holder.titleText.setVisibility(View.GONE);
        } else {
            holder.titleText.setVisibility(View.VISIBLE);
            holder.titleText.setText(item.title);
        }
        // An iconRes of -1 means no icon.
        if (item.iconRes == -1) {
            holder.titleIcon.setVisibility(View.GONE);
        } else {
            holder.titleIcon.setVisibility(View.VISIBLE);
            holder.titleIcon.setImageResource(item.iconRes);
        }
        // The whole title area collapses only when the row has neither a title nor an icon.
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
        // State -1 shows the arrow image, and -2 makes the image INVISIBLE so the layout keeps its
        // space. Any other state shows the toggle, checked only at 1.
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
        itemView.setEnabled(item.state != 2);
        return itemView;
    }
}
