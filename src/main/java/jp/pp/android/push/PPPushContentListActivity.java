/*
 * Lists the past contents recorded by PastActionFilter, newest first, under a fixed header that
 * holds an optional icon and an empty-state message. onCreate builds the list view, header and
 * adapter once. onResume then rebuilds the adapter's items from storage on every return to the
 * screen, so records changed elsewhere appear. Tapping a row passes its content ID and link to
 * PPPushService as intent extras. Rows for contents clicked at least once are drawn in a separate
 * colour.
 */
package jp.pp.android.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * プッシュ通知した情報の履歴を表示するActivityです。
 *
 */
public class PPPushContentListActivity extends Activity implements
        AdapterView.OnItemClickListener {

    /**
     * These are the extra keys put on the PPPushService intent; PPPushBroadcastReceiver declares
     * the same strings.
     */
    public static final String KEY_CONTENT_ID = "content_id";
    public static final String KEY_CONTENT_LINK = "content_link";

    /**
     * Holds the last record list read by updateList, while rows are drawn from the adapter's own
     * copies.
     */
    List<PastActionRecord> listData;
    ContentListAdapter adapter;
    /**
     * This empty-state view sits inside the header, so it can be shown with zero rows because the
     * header is always present.
     */
    View noContentView;

    private int iconId;

    private void updateList() {

        listData =
                PastActionFilter.getRecords(getApplicationContext(), false);

        final List<ContentItem> allItems = new ArrayList<PPPushContentListActivity.ContentItem>();

        // A null result is treated as having no records and leads to the empty-state view.
        if (listData != null) {

            for (PastActionRecord info : listData) {
                ContentItem item = new ContentItem();
                item.title = info.title;
                item.detail = info.detail;
                item.date = info.noticeDate;
                item.contentId = info.contentId;
                item.link = info.link;
                item.displayCount = info.displayCount;
                item.clicked = info.clickCount;
                allItems.add(item);
            }
        }

        // Dates are compared as strings, newest first, which follows time order for fixed-width
        // yyyy/MM/dd HH:mm text; for example, a 10:05 record sorts above a 09:30 one on the same
        // day. Each record needs a non-null date for compareTo.
        Collections.sort(allItems, new Comparator<ContentItem>() {

            @Override
            public int compare(final ContentItem lhs, final ContentItem rhs) {

                return rhs.date.compareTo(lhs.date);
            }
        });

        // Items are replaced in place because the adapter's list is final and already bound to the
        // ListView.
        adapter.items.clear();
        adapter.items.addAll(allItems);
        adapter.notifyDataSetChanged();

        if (allItems.isEmpty()) {
            noContentView.setVisibility(View.VISIBLE);
        } else {
            noContentView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(ResourceHelper.getResourceId("jp.pp.android.push", "layout",
                "jp_pp_android_push_content_list"));

        final String CONTENT_LV_KEY = "jp_pp_android_push_content_list_lv";
        final String CONTENT_NO_CONTENT_TV_KEY = "jp_pp_android_push_content_nocontent_tv";
        int contentLvId = ResourceHelper.getResourceId("jp.pp.android.push", "id", CONTENT_LV_KEY);
        int contentNoContentTvId = ResourceHelper.getResourceId("jp.pp.android.push", "id", CONTENT_NO_CONTENT_TV_KEY);
        final ListView listView = (ListView) findViewById(contentLvId);

        String inflaterServiceName = Context.LAYOUT_INFLATER_SERVICE;
        final LayoutInflater layoutInflater = (LayoutInflater) getSystemService(inflaterServiceName);

        final String CONTENT_LIST_HEADER_KEY = "jp_pp_android_push_content_list_header";
        int layoutResourceId = ResourceHelper.getResourceId("jp.pp.android.push", "layout", CONTENT_LIST_HEADER_KEY);
        // The header is inflated with the list as parent but not attached, so its layout params
        // come from the ListView; addHeaderView attaches it later.
        final View headerView = layoutInflater.inflate(layoutResourceId, listView, false);

        final String CONTENT_LIST_ICON_KEY = "jp_pp_android_push_content_list_icon";
        int contentListIconId = ResourceHelper.getResourceId("jp.pp.android.push", "id", CONTENT_LIST_ICON_KEY);
        ImageView iconImageView = (ImageView) headerView.findViewById(contentListIconId);

        Drawable listIconDrawable = null;
        // icon_key carries a drawable resource ID, and 0 or a missing extra means no icon. If
        // getDrawable throws, the drawable stays null and the icon is hidden.
        try {
            Intent intent = getIntent();
            if (intent != null) {
                iconId = intent.getIntExtra("icon_key", 0);
                if (iconId != 0) {
                    listIconDrawable = getResources().getDrawable(iconId);
                }
            }

        } catch (Exception e) {
            // 万一擦れた場合アイコンは何も表示しないようにする
            // デフォルトアイコンは表示しない
        }

        if (listIconDrawable != null) {
            iconImageView.setImageDrawable(listIconDrawable);
            iconImageView.setVisibility(View.VISIBLE);
        } else {
            iconImageView.setVisibility(View.GONE);
        }

        noContentView = headerView.findViewById(contentNoContentTvId);

        // The header is added as non-selectable before setAdapter and takes position 0, so data
        // rows start at position 1.
        listView.addHeaderView(headerView, null, false);

        // The constructor ignores its items argument and always starts with an empty list that
        // updateList fills.
        adapter = new ContentListAdapter(this, null);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the header, and position p maps to adapter item p - 1; for example,
        // tapping the first row gives position 1 and item 0.
        if (position != 0) {
            String selectedContentId = "";
            String link = "";
            selectedContentId = ((ContentItem) adapter.getItem(position - 1)).contentId;
            link = ((ContentItem) adapter.getItem(position - 1)).link;

            final Intent intent = new Intent(getApplicationContext(), PPPushService.class);
            intent.putExtra(PPPushContentListActivity.KEY_CONTENT_ID, selectedContentId);
            intent.putExtra(PPPushContentListActivity.KEY_CONTENT_LINK, link);

            // A service started with the content ID and link handles the tap, not this activity.
            startService(intent);
        }
    }

    /**
     * Holds the record fields the list needs; clicked is copied from the record's clickCount.
     */
    public static final class ContentItem {
        String title;
        String detail;
        String date;
        String contentId;
        String link;
        int displayCount;
        int clicked;
    }

    public static final class ContentListAdapter extends BaseAdapter {

        /**
         * The activity clears and refills this list on each refresh; it is final and created in
         * the constructor, so it is never null.
         */
        final List<ContentItem> items;
        final LayoutInflater inflater;
        final int impressionColor;
        final int clickColor;

        public ContentListAdapter(
                final Context context,
                final List<ContentItem> items) {

            this.inflater =
                    (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            this.items = new ArrayList<ContentItem>();

            final String IMP_KEY = "jp_pp_android_push_imp";
            final int impRes = ResourceHelper.getResourceId("jp.pp.android.push", "color", IMP_KEY);

            final String CLICK_KEY = "jp_pp_android_push_click";
            final int clickRes = ResourceHelper.getResourceId("jp.pp.android.push", "color", CLICK_KEY);

            final Resources resources = context.getResources();

            // Both colours are resolved once here rather than on every getView call.
            impressionColor = resources.getColor(impRes);
            clickColor = resources.getColor(clickRes);
        }

        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public Object getItem(final int position) {
            return this.items.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The row position doubles as the ID, so IDs can change when a refresh reorders the
            // rows.
            return position;
        }

        @Override
        public View getView(final int position,
                final View convertView,
                final ViewGroup parent) {

            View view;

            TextView titleView;
            TextView detailView;
            TextView dateView;

            // A new row is inflated and its three text views are cached in a ViewHolder tag; a
            // recycled row reads them back from that tag, so every row this adapter returns
            // carries the tag.
            if (convertView == null) {
                final String LAYOUT_RES_KEY = "jp_pp_android_push_content_list_row";
                final String TITLE_KEY = "jp_pp_android_push_content_list_row_title_tv";
                final String DETAIL_KEY = "jp_pp_android_push_content_list_row_detail_tv";
                final String DATE_KEY = "jp_pp_android_push_content_list_row_date_tv";
                final int layoutRes =
                        ResourceHelper.getResourceId("jp.pp.android.push", "layout", LAYOUT_RES_KEY);

                final int titleId =
                        ResourceHelper.getResourceId("jp.pp.android.push", "id", TITLE_KEY);

                final int detailId =
                        ResourceHelper.getResourceId("jp.pp.android.push", "id", DETAIL_KEY);

                final int dateId =
                        ResourceHelper.getResourceId("jp.pp.android.push", "id", DATE_KEY);

                view = this.inflater.inflate(layoutRes, parent, false);

                titleView = (TextView) view.findViewById(titleId);
                detailView = (TextView) view.findViewById(detailId);
                dateView = (TextView) view.findViewById(dateId);

                ViewHolder holder = new ViewHolder();
                holder.titleView = titleView;
                holder.detailView = detailView;
                holder.dateView = dateView;

                view.setTag(holder);

            } else {
                view = convertView;
                ViewHolder holder = (ViewHolder) view.getTag();
                titleView = holder.titleView;
                detailView = holder.detailView;
                dateView = holder.dateView;
            }

            ContentItem item = items.get(position);

            titleView.setText(item.title);
            detailView.setText(item.detail);
            dateView.setText(item.date);

            // Rows with any click get clickColor on the title and detail, and the others get
            // impressionColor; both branches set the colour so a recycled row never keeps the old
            // one. The date keeps the layout's colour.
            if (item.clicked > 0) {
                titleView.setTextColor(clickColor);
                detailView.setTextColor(clickColor);
            } else {
                titleView.setTextColor(impressionColor);
                detailView.setTextColor(impressionColor);
            }

            return view;
        }

        /**
         * Per-row cache of the three text views, stored as the row's tag.
         */
        public static final class ViewHolder {
            TextView titleView;
            TextView detailView;
            TextView dateView;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs after onCreate on first start and again on every return, so the adapter
        // and noContentView are set whenever the list is rebuilt.
        updateList();
    }
}
