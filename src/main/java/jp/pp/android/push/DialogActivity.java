/*
 * Shows a push message as a dimmed dialog that only its buttons can close, inside its own
 * activity. showPopup packs the message into launch extras; onCreate or onNewIntent copy them into
 * fields, or onCreate restores them from saved state. Each onResume rebuilds the dialog from those
 * fields, while onPause and onSaveInstanceState dismiss it. Every new instance broadcasts its
 * notification id through closePopup, and the receiver registered in onCreate finishes any
 * instance holding a different id, so older popups close.
 */
package jp.pp.android.push;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import jp.pp.android.tccm.logging.Log;

public class DialogActivity extends Activity {
    /**
     * Command and notification id keys are also the extras of the close broadcast.
     */
    public static final String COMMAND_KEY = "jp.profilepassport.android.pink.dialog.command";
    public static final String NOTIF_ID_KEY = "jp.profilepassport.android.pink.dialog.notif_id";

    /**
     * Only COMMAND_SHOW_POPUP loads a message; any other command, the close one included, makes
     * onCreate or onNewIntent finish the activity.
     */
    public static final String COMMAND_SHOW_POPUP = "command_show_popup";
    public static final String COMMAND_CLOSE_POPUP_NOTID = "command_close_popup_not_id";

    /**
     * These keys name the same value in the launch extras and in the saved-state bundle, so both
     * sources are read the same way.
     */
    public static final String ICON_ID_KEY = "jp.profilepassport.android.pink.dialog.icon_id";
    public static final String CONTENT_ID_KEY = "jp.profilepassport.android.pink.dialog.content_id";
    public static final String TITLE_KEY = "jp.profilepassport.android.pink.dialog.title";
    public static final String DETAIL_KEY = "jp.profilepassport.android.pink.dialog.detail";
    public static final String TEST_FLAG_KEY = "jp.profilepassport.android.pink.dialog.testflag";
    public static final String URL_KEY = "jp.profilepassport.android.pink.dialog.url";

    private static final String CANCEL_BTN_LABEL = "閉じる";
    private static final String OK_BTN_LABEL = "表示";

    private Dialog dialog = null;
    /**
     * Action of the close broadcast; iFilter registers for it and onReceive checks it again.
     */
    public static String BR_ACTION = "jp.profilepassport.android.pink.dialog.ba.action";
    private int iconId = 0;
    /**
     * Zero until a show command or saved state sets it; closePopup sends this value, and the
     * receiver compares incoming ids against it.
     */
    private int notifId = 0;
    private String contentId = null;
    private String title = null;
    private String detail = null;
    private boolean testFlag = false;
    private String url = null;

    /**
     * Finishes this instance when a close broadcast carries a notification id other than its own;
     * a missing id reads as 0. Example: an instance with notifId 5 that gets id 7 finishes, while
     * id 5 leaves it open.
     */
    private final BroadcastReceiver br = new BroadcastReceiver()
    {
        @Override
        public final void onReceive(Context context, Intent intent)
        {
        	Log.d("onReceive:" + (intent != null ?  intent.getAction() : "null"));
            if (intent == null || !BR_ACTION.equals(intent.getAction()))
            {
                return;
            }
            String command = intent.getStringExtra(COMMAND_KEY);
            int intNotifId = intent.getIntExtra(NOTIF_ID_KEY, 0);

            if (COMMAND_CLOSE_POPUP_NOTID.equals(command) && intNotifId != notifId) {
                finish();
            }
        }
    };

    private final IntentFilter iFilter = new IntentFilter()
    {
        {
            addAction(BR_ACTION);
        }
    };

    public static void closePopup(Context context, int _notifId)
    {
    	Log.d("closePopup");

        Intent intent = new Intent(BR_ACTION);
        // Limiting the broadcast to this app's package keeps it away from receivers in other apps.
        intent.setPackage(context.getPackageName());
        intent.putExtra(COMMAND_KEY, COMMAND_CLOSE_POPUP_NOTID);
        intent.putExtra(NOTIF_ID_KEY, _notifId);
        context.sendBroadcast(intent);
    }

    private void showCustomDialog()
    {
        // A dialog still open is dismissed before the field is replaced, so it is not left on
        // screen without a reference.
        if (dialog != null)
        {
            dialog.dismiss();
        }

        dialog = new Dialog(DialogActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
        // Layout and view ids are resolved by name at run time through ResourceHelper.
        int dialog_id = ResourceHelper.getResourceId("jp.pp.android.push", "layout", "jp_pp_android_push_custom_dialog");
        dialog.setContentView(dialog_id);

        int title_id = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_title");
        TextView titleView  = (TextView)dialog.findViewById(title_id);
        titleView.setText(title);

        int icon_id = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_icon");
        ImageView iconView = (ImageView)dialog.findViewById(icon_id);
        Drawable icon = null;
        // An iconId of 0, or one that names no drawable, makes getDrawable throw; the exception is
        // swallowed and the icon view is hidden.
        try {
            icon = getResources().getDrawable(iconId);
        }  catch (Exception e) {
        }
        if (icon != null) {
            iconView.setImageDrawable(icon);
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        int msg_id = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_msg");
        TextView msgView = (TextView)dialog.findViewById(msg_id);
        msgView.setText(detail);

        int btn_set_id = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_set");
        Button buttonSet = (Button)dialog.findViewById(btn_set_id);
        int btn_cancel_id = ResourceHelper.getResourceId("jp.pp.android.push", "id", "jp_pp_android_push_custom_dialog_cancel");
        Button buttonCan = (Button)dialog.findViewById(btn_cancel_id);

        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d(OK_BTN_LABEL + " click");
            	NotificationManager notificationManager = (NotificationManager)getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                // In test mode the URL is opened with ACTION_VIEW and notification id 1 is
                // cancelled; otherwise PPPushService is started with the content id, and the
                // notification tagged with that content id and notifId is cancelled.
                if (testFlag) {
            		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            		startActivity(intent);
            		notificationManager.cancel(1);
            	} else {
                    Intent intent = new Intent(getApplicationContext(), PPPushService.class);
                    intent.putExtra("content_id", contentId);
                    startService(intent);
                    notificationManager.cancel(contentId, notifId);
            	}
                // Either path closes the activity, and onDestroy then unregisters the receiver.
                finish();
            }
        });
        buttonCan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Log.d(CANCEL_BTN_LABEL + " click");
                finish();
            }
        });
        // Back key and outside touches cannot dismiss it, so the two buttons are the way to leave.
        dialog.setCancelable(false);
        Log.d("setCancelable after");
        // Darkens what is behind by 70%; it takes effect together with FLAG_DIM_BEHIND below.
        dialog.getWindow().getAttributes().dimAmount = 0.7f;
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Log.d("show after");
        dialog.show();
    }

    /**
     * Can be called from any context; NEW_TASK is added because the caller need not be an
     * activity.
     */
    public static void showPopup(Context context, int iconId, int notifId, String contentId, String title, String detail, boolean testFlag, String url)
    {
        Log.d("DialogActivity#showPopup");
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra(COMMAND_KEY, COMMAND_SHOW_POPUP);
        intent.putExtra(ICON_ID_KEY, iconId);
        intent.putExtra(NOTIF_ID_KEY, notifId);
        intent.putExtra(CONTENT_ID_KEY, contentId);
        intent.putExtra(TITLE_KEY, title);
        intent.putExtra(DETAIL_KEY, detail);
        intent.putExtra(TEST_FLAG_KEY, testFlag);
        intent.putExtra(URL_KEY, url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // Unregistering a receiver that was never registered throws; the catch turns this into
            // a no-op for a fresh instance.
            unregisterReceiver(br);
        } catch (Exception e) {
        }
        registerReceiver(br, iFilter);

        Log.d("DialogActivity onCreate");

        // A non-null bundle means the activity is being recreated, so fields come from
        // onSaveInstanceState and the intent is not read.
        if (savedInstanceState != null) {
        	this.iconId = savedInstanceState.getInt(ICON_ID_KEY);
        	this.notifId = savedInstanceState.getInt(NOTIF_ID_KEY);
        	this.contentId = savedInstanceState.getString(CONTENT_ID_KEY);
        	this.title = savedInstanceState.getString(TITLE_KEY);
        	this.detail = savedInstanceState.getString(DETAIL_KEY);
        	this.testFlag = savedInstanceState.getBoolean(TEST_FLAG_KEY);
        	this.url = savedInstanceState.getString(URL_KEY);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                String command = intent.getStringExtra(COMMAND_KEY);

                // Any intent without the show command finishes at once, leaving the fields at
                // their defaults.
                if (COMMAND_SHOW_POPUP.equals(command)) {
                    this.iconId = intent.getIntExtra(ICON_ID_KEY, 0);
                    this.notifId = intent.getIntExtra(NOTIF_ID_KEY, 0);
                    this.contentId = intent.getStringExtra(CONTENT_ID_KEY);
                    this.title = intent.getStringExtra(TITLE_KEY);
                    this.detail = intent.getStringExtra(DETAIL_KEY);
                    this.testFlag = intent.getBooleanExtra(TEST_FLAG_KEY, false);
                    this.url = intent.getStringExtra(URL_KEY);
                } else if (COMMAND_CLOSE_POPUP_NOTID.equals(command)) {
                    finish();
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
        // Runs on every path, even after finish(). This instance's own receiver ignores it because
        // the ids match, while open popups with a different id close; if no show command was read,
        // 0 is sent.
        closePopup(getApplicationContext(), notifId);
    }

    @Override
    protected void onDestroy() {
    	Log.d("onDestroy");
        try {
            unregisterReceiver(br);
        } catch(Exception e){ Log.d("Exception:", e); }

        super.onDestroy();
    }

    /**
     * Replaces the fields of an existing instance; the dialog is rebuilt from them in the onResume
     * that follows. Unlike onCreate, this sends no close broadcast.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
    	Log.d("onNewIntent");

    	String command = intent.getStringExtra(COMMAND_KEY);

        if (COMMAND_SHOW_POPUP.equals(command)) {
            this.iconId = intent.getIntExtra(ICON_ID_KEY, 0);
            this.notifId = intent.getIntExtra(NOTIF_ID_KEY, 0);
            this.contentId = intent.getStringExtra(CONTENT_ID_KEY);
            this.title = intent.getStringExtra(TITLE_KEY);
            this.detail = intent.getStringExtra(DETAIL_KEY);
            this.testFlag = intent.getBooleanExtra(TEST_FLAG_KEY, false);
            this.url = intent.getStringExtra(URL_KEY);
        } else if (COMMAND_CLOSE_POPUP_NOTID.equals(command)) {
            finish();
        } else {
            finish();
        }

        super.onNewIntent(intent);
    }

    @Override
    protected void onPause() {
        // Clearing the field lets the next onResume build a fresh dialog from the current fields.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        showCustomDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	Log.d("onSaveInstanceState");

        // The dialog itself is not saved; onResume rebuilds it from the fields written below.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        outState.putInt(ICON_ID_KEY, this.iconId);
        outState.putInt(NOTIF_ID_KEY, this.notifId);
        outState.putString(CONTENT_ID_KEY, this.contentId);
        outState.putString(TITLE_KEY, this.title);
        outState.putString(DETAIL_KEY, this.detail);
        outState.putBoolean(TEST_FLAG_KEY, this.testFlag);
        outState.putString(URL_KEY, this.url);

        super.onSaveInstanceState(outState);
    }
}
