/*
 * Runs a square camera screen that draws the live preview through a GLES20Preview, with an
 * optional effect shader and an optional frame image blended on top, then saves the shot to the
 * media store with EXIF location. Capture takes two steps, and the displayed child of the
 * mCameraToolbar ViewSwitcher holds the state: the first capture callback only switches to
 * SAVE_MODE, and a callback that arrives in SAVE_MODE saves. The frame lists, the effect radio
 * group and updateFilters share mImageFilter and mFrameTexture, and each change rebuilds the
 * preview shader. Location updates run from restartPreview until a capture callback or onPause.
 * Each fix is stored for EXIF and passed to ProfilePassport, and a local broadcast receiver
 * refreshes the lockable frame lists.
 */
package jp.co.solnevan.android.apps.nyalancamera.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.devsmart.android.ui.HorizontalListView;
import com.sybevia.android.camera.CameraHelper;
import com.sybevia.android.camera.CameraView;
import com.sybevia.android.camera.GLES20Preview;
import com.sybevia.android.location.MyLocationManager;
import com.sybevia.android.media.ImageContentBuilder;
import com.sybevia.android.opengl.GLES20ImageResourceTexture;
import com.sybevia.android.opengl.GLES20Shader;
import com.sybevia.android.opengl.GLES20ShaderGroup;
import com.sybevia.android.opengl.shader.GLES20AlphaBlendShader;
import com.sybevia.android.opengl.shader.GLES20PixellateShader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.NyalanCameraApplication;
import jp.co.solnevan.android.apps.nyalancamera.ProfilePassport;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.adapter.CosplayNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.JapanesePrefecturesNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.PhotoFrameAdapter.PhotoFrame;
import jp.co.solnevan.android.apps.nyalancamera.adapter.SeasonNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.SpecialNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.TravelNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.WorldNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.filter.CloudyFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.DawnFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.MemoryFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.MonochromeFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.PictamCalmFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.PictamFuzzFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.PictamMatsuriFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.PictamNostalgiaFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.PictamOrangePekoeFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.PictamTelescopeFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.SepiaFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.SunnyFilter;
import jp.co.solnevan.android.apps.nyalancamera.filter.SunsetFilter;
import jp.co.solnevan.android.apps.nyalancamera.provider.JapaneseNyalanFrames;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.BackgroundOnTouchListener;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.ImageViewOnTouchListener;

/**
 * Serves as its own camera-state, error, capture and location listener, so these callbacks all
 * read and change the same fields.
 */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class CameraActivity extends Activity implements CameraView.CameraStateListener, CameraView.OnErrorListener, CameraView.CaptureCallback, MyLocationManager.Callback {

    // //////////////////////////////////////////
    // static field
    // //////////////////////////////////////////

    public static final String KEY_ICON = "icon";
    /**
     * With KEY_ICON, these are the Bundle keys for DLG_UNLOCK arguments: KEY_ICON holds a drawable
     * resource id for the title's left icon and KEY_TITLE holds the title text, both read back in
     * onCreateDialog.
     */
    public static final String KEY_TITLE = "title";

    /**
     * Dialog ids for showDialog; DLG_CONFIRM is also the only request code onActivityResult
     * accepts.
     */
    public static final int DLG_CONFIRM = 100;
    public static final int DLG_UNLOCK = 200;

    /**
     * Minimum time between location updates given to MyLocationManager: 5 × 60 × 1000 = 300000 ms,
     * five minutes.
     */
    private static final long INTERVAL = 5 * 60 * 1000;

    /**
     * Child indices of mCameraToolbar; the displayed child is the capture state that
     * onImageCapture and the Back key branch on.
     */
    private static final int SHUTTER_MODE = 0;
    private static final int SAVE_MODE = 1;

    // //////////////////////////////////////////
    // Layout View
    // //////////////////////////////////////////

    ImageView mShutterButton;
    ImageView mPhotoAlbumButton;
    CameraView mCameraView;
    ViewSwitcher mCameraToolbar;
    ImageView mSwitchRuleOfThirdsGridButton;
    ImageView mSwitchCameraButton;
    Button mCancelButton;
    Button mSaveButton;
    TextView mJapanesePrefecturesFrameTextView;
    TextView mJapanesePrefecturesFrameDescriptionTextView;
    HorizontalListView mJapanesePrefecturesFrameListView;
    HorizontalListView mTravelFrameListView;
    HorizontalListView mSeasonFrameListView;
    HorizontalListView mWorldFrameListView;
    HorizontalListView mCosplayFrameListView;
    HorizontalListView mSpecialFrameListView;
    RadioGroup mEffectGroup;

    // //////////////////////////////////////////
    // Field
    // //////////////////////////////////////////

    AnimationHelper mAnimationHelper;
    MyLocationManager mMyLocationManager;
    /**
     * Latest fix from either location callback, possibly null; goShareWithSave writes it into the
     * saved image.
     */
    Location mLocation;
    ProfilePassport mProfilePassport;

    TravelNyalanFrameAdapter mTravelFrameAdapter;
    JapanesePrefecturesNyalanFrameAdapter mJapanesePrefecturesFrameAdapter;
    SeasonNyalanFrameAdapter mSeasonFrameAdapter;
    WorldNyalanFrameAdapter mWorldFrameAdapter;
    CosplayNyalanFrameAdapter mCosplayFrameAdapter;
    SpecialNyalanFrameAdapter mSpecialFrameAdapter;

    /**
     * Frame last chosen in switchFrame; it is never cleared and is reported to analytics only
     * while mFrameTexture is non-null.
     */
    private PhotoFrame mSelectedPhotoFrame;

    /**
     * Effect shader chosen by switchEffect, where null means the original image; updateFilters
     * lists it before the frame blend.
     */
    private GLES20Shader mImageFilter;
    /**
     * Texture of the selected frame, held by this activity; it is disposed when replaced in
     * switchFrame and in onDestroy when finishing.
     */
    private GLES20ImageResourceTexture mFrameTexture;
    /**
     * GL renderer placed inside mCameraView; it receives the shader from updateFilters and is
     * paused and resumed with the activity.
     */
    GLES20Preview mPreview;

    // //////////////////////////////////////////
    // CameraActivity Life cycle
    // //////////////////////////////////////////

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Finds every view and wires its listener and adapter, builds the first shader with
        // neither filter nor frame, and registers the unlock receiver that onDestroy unregisters,
        // so those two calls must stay paired.
        super.onCreate(savedInstanceState);

        //スリープさせない
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.activity_camera);

        mCameraView = (CameraView) findViewById(R.id.preview);
        mCameraView.setCameraStateListener(this);
        mCameraView.setOnErrorListener(this);
        mCameraView.setSquareFrame(true);
        mCameraView.setPreviewAlignCenter(true);

        // Asks the preview to keep its GL context across pauses; mFrameTexture is not recreated on
        // resume.
        mPreview = new GLES20Preview(this);
        mPreview.setPreserveEGLContextOnPause(true);
        mPreview.setFaceMirror(false);
        mCameraView.setPreview(mPreview);

        mAnimationHelper = new AnimationHelper(this);
        mCameraToolbar = (ViewSwitcher) findViewById(R.id.camera_toolbar);

        mSwitchRuleOfThirdsGridButton = (ImageView) findViewById(R.id.switchRuleOfThirdsGrid);
        mSwitchRuleOfThirdsGridButton.setOnTouchListener(new ImageViewOnTouchListener());
        mSwitchRuleOfThirdsGridButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                switchRuleOfThirdsGrid();
            }
        });

        mSwitchCameraButton = (ImageView) findViewById(R.id.switchCamera);
        mSwitchCameraButton.setOnTouchListener(new ImageViewOnTouchListener());
        mSwitchCameraButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                switchCamera();
            }
        });

        mCancelButton = (Button) findViewById(R.id.cancel);
        mCancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                // Cancel asks for confirmation first; only the dialog's OK button returns to
                // shooting.
                showDialog(DLG_CONFIRM);
            }
        });

        mSaveButton = (Button) findViewById(R.id.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                savePhoto();
            }
        });

        mJapanesePrefecturesFrameTextView = (TextView) findViewById(R.id.japanese_prefectures_nyalan_frame_title);
        mJapanesePrefecturesFrameDescriptionTextView = (TextView) findViewById(R.id.japanese_prefectures_nyalan_frame_description);
        mJapanesePrefecturesFrameListView = (HorizontalListView) findViewById(R.id.japanese_prefectures_nyalan_frame_list);
        // Must run after the three prefecture views are looked up, because it only changes their
        // visibility.
        setupJapanesePrefecturesFrameVisibility();
        mJapanesePrefecturesFrameListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                PhotoFrame photoFrame = (PhotoFrame) parent.getItemAtPosition(position);
                // A disabled item view is treated as locked: an enabled one is applied, while a
                // locked one opens DLG_UNLOCK with the frame's notification icon and a title
                // formatted from the frame's name.
                if (view.isEnabled() == true) {
                    switchFrame(photoFrame);
                } else {
                    Bundle args = new Bundle();
                    args.putInt(KEY_ICON, photoFrame.mNotificationIconResId);
                    args.putString(KEY_TITLE, getString(R.string.locked_nyalan_frame, getString(photoFrame.mTitleResId)));
                    showDialog(DLG_UNLOCK, args);
                }
            }
        });

        mTravelFrameListView = (HorizontalListView) findViewById(R.id.travel_nyalan_frame_list);
        mTravelFrameListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // In the travel, season, world and cosplay lists a disabled item is simply ignored
                // and no unlock dialog appears.
                if (view.isEnabled() == true) {
                    switchFrame((PhotoFrame) parent.getItemAtPosition(position));
                }
            }
        });

        mSeasonFrameListView = (HorizontalListView) findViewById(R.id.season_nyalan_frame_list);
        mSeasonFrameListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (view.isEnabled() == true) {
                    switchFrame((PhotoFrame) parent.getItemAtPosition(position));
                }
            }
        });

        mWorldFrameListView = (HorizontalListView) findViewById(R.id.world_nyalan_frame_list);
        mWorldFrameListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (view.isEnabled() == true) {
                    switchFrame((PhotoFrame) parent.getItemAtPosition(position));
                }
            }
        });

        mCosplayFrameListView = (HorizontalListView) findViewById(R.id.cosplay_nyalan_frame_list);
        mCosplayFrameListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (view.isEnabled() == true) {
                    switchFrame((PhotoFrame) parent.getItemAtPosition(position));
                }
            }
        });

        mSpecialFrameListView = (HorizontalListView) findViewById(R.id.special_nyalan_frame_list);
        mSpecialFrameListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                PhotoFrame photoFrame = (PhotoFrame) parent.getItemAtPosition(position);
                if (view.isEnabled() == true) {
                    switchFrame(photoFrame);
                } else {
                    Bundle args = new Bundle();
                    args.putInt(KEY_ICON, photoFrame.mNotificationIconResId);
                    String title;
                    // The last two positions of the special list get fixed titles. For example,
                    // with getCount() = 10, position 9 uses locked_rare2_frame, position 8 uses
                    // locked_rare1_frame, and positions 0 to 7 use the formatted frame name.
                    if (position == mSpecialFrameAdapter.getCount() - 1) {
                        title = getString(R.string.locked_rare2_frame);
                    } else if (position == mSpecialFrameAdapter.getCount() - 2) {
                        title = getString(R.string.locked_rare1_frame);
                    } else {
                        title = getString(R.string.locked_nyalan_frame, getString(photoFrame.mTitleResId));
                    }
                    args.putString(KEY_TITLE, title);
                    showDialog(DLG_UNLOCK, args);
                }
            }
        });

        mEffectGroup = (RadioGroup) findViewById(R.id.filters);
        mEffectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                // Every check change rebuilds mImageFilter; a checked id not handled in
                // switchEffect throws IllegalStateException.
                switchEffect(checkedId);
            }
        });

        mShutterButton = (ImageView) findViewById(R.id.shutter);
        mShutterButton.setOnTouchListener(new BackgroundOnTouchListener());
        mShutterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                takePicture();
            }
        });

        ImageView switchFrameButton = (ImageView) findViewById(R.id.switchFrame);
        switchFrameButton.setOnTouchListener(new ImageViewOnTouchListener());
        switchFrameButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Toggles the frame panel; switchFrame, takePicture and the Back key can also
                // close it.
                mAnimationHelper.switchFramePanel();
            }
        });

        ImageView effectButton = (ImageView) findViewById(R.id.switchEffect);
        effectButton.setOnTouchListener(new ImageViewOnTouchListener());
        effectButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                mAnimationHelper.switchEffectPanel();
            }
        });

        mPhotoAlbumButton = (ImageView) findViewById(R.id.album);
        mPhotoAlbumButton.setOnTouchListener(new ImageViewOnTouchListener());
        mPhotoAlbumButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Both panels are hidden when leaving for another screen, so they are closed when
                // the user returns.
                ActivityUtils.newInstance(CameraActivity.this).goPhotoAlbum();
                mAnimationHelper.hideEffectPanel();
                mAnimationHelper.hideFramePanel();
            }
        });

        ImageView settingsButton = (ImageView) findViewById(R.id.settings);
        settingsButton.setOnTouchListener(new ImageViewOnTouchListener());
        settingsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                ActivityUtils.newInstance(CameraActivity.this).goSettings();
                mAnimationHelper.hideEffectPanel();
                mAnimationHelper.hideFramePanel();
            }
        });

        // The prefecture and special adapters are refreshed again later by the unlock receiver;
        // the other four adapters are set up only here.
        mTravelFrameAdapter = new TravelNyalanFrameAdapter(this);
        mTravelFrameListView.setAdapter(mTravelFrameAdapter);

        mJapanesePrefecturesFrameAdapter = new JapanesePrefecturesNyalanFrameAdapter(this);
        mJapanesePrefecturesFrameListView.setAdapter(mJapanesePrefecturesFrameAdapter);

        mSeasonFrameAdapter = new SeasonNyalanFrameAdapter(this);
        mSeasonFrameListView.setAdapter(mSeasonFrameAdapter);

        mWorldFrameAdapter = new WorldNyalanFrameAdapter(this);
        mWorldFrameListView.setAdapter(mWorldFrameAdapter);

        mCosplayFrameAdapter = new CosplayNyalanFrameAdapter(this);
        mCosplayFrameListView.setAdapter(mCosplayFrameAdapter);

        mSpecialFrameAdapter = new SpecialNyalanFrameAdapter(this);
        mSpecialFrameListView.setAdapter(mSpecialFrameAdapter);

        // With no filter and no frame yet, this sets a null shader on the preview.
        updateFilters();

        // Built on the application context; updates begin only in restartPreview, which onResume
        // calls.
        mMyLocationManager = new MyLocationManager(getApplicationContext());
        mMyLocationManager.setCallback(this);
        mMyLocationManager.setMinTime(INTERVAL);

        mProfilePassport = new ProfilePassport(this);

        // LocalBroadcastManager delivers only within this app's process, so only in-process
        // senders reach the receiver.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mOnUnlockNyalanFrameReceiver,
                new IntentFilter(NyalanCameraApplication.LOCAL_ACTION_UNLOCK_NYALAN_FRAME));

        AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(this);
    }

    @Override
    protected void onResume() {
        // The GL preview resumes before the camera restarts. Because restartPreview also sets
        // SHUTTER_MODE, a shot waiting in SAVE_MODE is dropped on resume.
        super.onResume();

        if (mPreview != null) {
            mPreview.onResume();
        }

        restartPreview();
    }

    @Override
    protected void onPause() {
        // Mirrors onResume in reverse: location stops, the GL preview pauses, then the camera
        // preview stops, all before super.onPause.
        mMyLocationManager.stopMyLocation();

        if (mPreview != null) {
            mPreview.onPause();
        }

        mCameraView.stopPreview();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mOnUnlockNyalanFrameReceiver);

        // The frame texture is disposed only when the activity is finishing; other destroys leave
        // it untouched here.
        if (isFinishing() == true) {
            if (mFrameTexture != null) {
                mFrameTexture.dispose();
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only DLG_CONFIRM is accepted as a request code. A RESULT_OK with a non-null data URI
        // opens the photo-capture screen for that URI, and any other request code throws
        // IllegalStateException.
        switch (requestCode) {
            case DLG_CONFIRM:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        ActivityUtils.newInstance(this).goPhotoCapture(uri);
                    }
                }
                break;

            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Back on key-down is consumed in two cases, checked in order. An open frame panel is
        // closed; otherwise, in SAVE_MODE, the pending shot is discarded through restartPreview.
        // In every other case the default handling runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (mAnimationHelper.isShownFramePanel() == true) {
                    mAnimationHelper.switchFramePanel();
                    return true;
                }
                if (mCameraToolbar.getDisplayedChild() == SAVE_MODE) {
                    restartPreview();
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        // Every button and cancel path calls removeDialog. Activity caches a dialog per id, so
        // removing it makes the next showDialog rebuild it with fresh arguments, such as a
        // different unlock title.
        switch (id) {
            case DLG_CONFIRM:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.confirm)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                // OK discards the pending shot and returns the toolbar to
                                // shooting.
                                restartPreview();
                                removeDialog(id);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                removeDialog(id);
                            }
                        })
                        .create();

            case DLG_UNLOCK:
                // args is read only here; both callers show DLG_UNLOCK with a Bundle. The inflated
                // title view shows the frame icon on its left.
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                TextView customTitleView = (TextView) layoutInflater.inflate(R.layout.alert_dialog_unlock_title, null, false);
                customTitleView.setCompoundDrawablesWithIntrinsicBounds(args.getInt(KEY_ICON), 0, 0, 0);
                customTitleView.setText(args.getString(KEY_TITLE));
                return new AlertDialog.Builder(this)
                        .setCustomTitle(customTitleView)
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(final DialogInterface dialog) {
                                removeDialog(id);
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                removeDialog(id);
                            }
                        })
                        .create();

            default:
                // Any id other than the two dialog constants throws IllegalArgumentException.
                throw new IllegalArgumentException();
        }
    }

    private void setupJapanesePrefecturesFrameVisibility() {
        // Counts rows in the prefecture frame provider with enabled = 1. When at least one exists,
        // the title and list are shown, and the description is shown only when the default
        // locale's language is Japanese. The views are never hidden here, so with zero rows they
        // keep their layout visibility.
        Cursor cursor = getContentResolver().query(JapaneseNyalanFrames.CONTENT_URI, null, "enabled = ?", new String[] {
            String.valueOf(1)
        }, null);
        if (cursor != null) {
            try {
                if (cursor.getCount() > 0) {
                    mJapanesePrefecturesFrameTextView.setVisibility(View.VISIBLE);
                    if (Locale.getDefault().getLanguage().equals(new Locale("ja", "", "").getLanguage()) == true) {
                        mJapanesePrefecturesFrameDescriptionTextView.setVisibility(View.VISIBLE);
                    }
                    mJapanesePrefecturesFrameListView.setVisibility(View.VISIBLE);
                }
            } finally {
                // Closed in finally so the cursor is released even if a view call throws.
                cursor.close();
            }
        }
    }

    // //////////////////////////////////////////
    // Function
    // //////////////////////////////////////////

    /**
     * 三分割グリッドの表示状態を変更します。
     */
    void switchRuleOfThirdsGrid() {
        mCameraToolbar.setEnabled(false);

        // Toggles the overlay: with none present, a new view with the three_grid background is
        // set; with one present, null is set, which removes it. The icon is then updated from the
        // new state.
        View view = null;
        if (mCameraView.getOverlayView() == null) {
            view = new View(this);
            view.setBackgroundResource(R.drawable.three_grid);
        }
        mCameraView.setOverlayView(view);
        updateRuleOfThirdsGridIcon();

        mCameraToolbar.setEnabled(true);
    }

    /**
     * カメラを切り替えます。
     */
    void switchCamera() {
        mCameraToolbar.setEnabled(false);

        // Cycles cameras by id. For example, with 2 cameras and current id 1, (1 + 1) % 2 = 0;
        // with a single camera nothing changes.
        int numberOfCameras = mCameraView.getCameraHelper().getNumberOfCameras();
        if (numberOfCameras > 1) {
            mCameraView.switchCamera((mCameraView.getCameraHelper().getCameraId() + 1) % numberOfCameras);
        }

        mCameraToolbar.setEnabled(true);
    }

    void switchFrame(final PhotoFrame photoFrame) {
        // The old texture is disposed before the new one is made, so at most one frame texture is
        // held; updateFilters then wraps the new texture in a fresh blend shader.
        if (mFrameTexture != null) {
            mFrameTexture.dispose();
        }
        mSelectedPhotoFrame = photoFrame;
        mFrameTexture = new GLES20ImageResourceTexture(getResources(), photoFrame.mFrameResId);
        updateFilters();
        mAnimationHelper.hideFramePanel();
    }

    void switchEffect(final int checkedId) {
        // Filters without arguments are built directly and the pictam filters take Resources;
        // every change builds a new shader instance.
        switch (checkedId) {
            case R.id.filter_original:
                mImageFilter = null;
                break;
            case R.id.filter_sunny:
                mImageFilter = new SunnyFilter();
                break;
            case R.id.filter_cloudy:
                mImageFilter = new CloudyFilter();
                break;
            case R.id.filter_dawn:
                mImageFilter = new DawnFilter();
                break;
            case R.id.filter_sunset:
                mImageFilter = new SunsetFilter();
                break;
            case R.id.filter_sepia:
                mImageFilter = new SepiaFilter();
                break;
            case R.id.filter_memory:
                mImageFilter = new MemoryFilter();
                break;
            case R.id.filter_monochrome:
                mImageFilter = new MonochromeFilter();
                break;
            case R.id.filter_mosaic:
                mImageFilter = new GLES20PixellateShader();
                break;
            case R.id.pictam_filter_telescope:
                mImageFilter = new PictamTelescopeFilter(getResources());
                break;
            case R.id.pictam_filter_matsuri:
                mImageFilter = new PictamMatsuriFilter(getResources());
                break;
            case R.id.pictam_filter_calm:
                mImageFilter = new PictamCalmFilter(getResources());
                break;
            case R.id.pictam_filter_nostalgia:
                mImageFilter = new PictamNostalgiaFilter(getResources());
                break;
            case R.id.pictam_filter_fuzz:
                mImageFilter = new PictamFuzzFilter(getResources());
                break;
            case R.id.pictam_filter_orange_pekoe:
                mImageFilter = new PictamOrangePekoeFilter(getResources());
                break;
            default:
                throw new IllegalStateException();
        }

        updateFilters();
    }

    void takePicture() {
        // The shutter stays disabled until restartPreview enables it again, so a second tap cannot
        // start another capture while a shot is pending or waiting to be saved.
        mShutterButton.setEnabled(false);
        mAnimationHelper.hideFramePanel();
        mCameraView.capture(CameraActivity.this, false);
    }

    void restartPreview() {
        // Returns to shooting. The album button shows only when an album activity resolves, and
        // INVISIBLE keeps its layout space. The camera preview restarts, the shutter is re-enabled
        // and location updates resume.
        mCameraToolbar.setDisplayedChild(SHUTTER_MODE);

        ActivityInfo activityInfo = ActivityUtils.newInstance(CameraActivity.this).getPhotoAlbumActivityInfo();
        if (activityInfo != null) {
            mPhotoAlbumButton.setVisibility(View.VISIBLE);
        } else {
            mPhotoAlbumButton.setVisibility(View.INVISIBLE);
        }

        mCameraView.startPreview();
        mShutterButton.setEnabled(true);

        mMyLocationManager.startMyLocation();
    }

    void savePhoto() {
        // Second capture step: passes this activity as the callback, and a callback that arrives
        // while in SAVE_MODE is saved by onImageCapture.
        mPreview.capture(CameraActivity.this);
    }

    /**
     * 三分割グリッドのアイコンを変更します。
     */
    private void updateRuleOfThirdsGridIcon() {
        // The icon reflects whether an overlay view exists; it is called after each toggle and on
        // each camera open.
        mSwitchRuleOfThirdsGridButton.setImageResource((mCameraView.getOverlayView() != null) ? R.drawable.ic_rule_of_thirds_grid_on
                : R.drawable.ic_rule_of_thirds_grid_off);
    }

    private void updateFilters() {
        // Order matters: the effect shader goes first and the frame blend, at full mix 1.0,
        // second. With both set, the result is a two-item GLES20ShaderGroup; with only a frame,
        // the blend shader alone; with neither, a null shader.
        ArrayList<GLES20Shader> filters = new ArrayList<GLES20Shader>();
        if (mImageFilter != null) {
            filters.add(mImageFilter);
        }

        if (mFrameTexture != null) {
            GLES20AlphaBlendShader overlay = new GLES20AlphaBlendShader(mFrameTexture);
            overlay.setMix(1.0f);
            filters.add(overlay);
        }

        GLES20Shader filter = null;
        switch (filters.size()) {
            case 0:
                filter = null;
                break;
            case 1:
                filter = filters.get(0);
                break;
            default:
                filter = new GLES20ShaderGroup(filters);
                break;
        }
        mPreview.setShader(filter);
    }

    /**
     * True when another app launched this screen to take a picture; the saved URI is then returned
     * to that app instead of opening sharing.
     */
    private boolean isImageCaptureAction() {
        String action = getIntent().getAction();
        return MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action);
    }

    // //////////////////////////////////////////
    // CameraStateListener implement
    // //////////////////////////////////////////

    @Override
    public void onOpenCamera() {
        // Runs on each camera open, so the switch button is hidden on single-camera devices and
        // the grid icon stays in step with the overlay.
        updateRuleOfThirdsGridIcon();
        // カメラ切替ボタンの更新
        CameraHelper cameraHelper = mCameraView.getCameraHelper();
        if (cameraHelper.getNumberOfCameras() > 1) {
            mSwitchCameraButton.setVisibility(View.VISIBLE);
        } else {
            mSwitchCameraButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onStartPreview() {
    }

    @Override
    public void onReleaseCamera() {
    }

    // //////////////////////////////////////////
    // OnErrorListener implement
    // //////////////////////////////////////////

    @Override
    public void onError(final int what, final Exception e, final CameraView v) {
        // Any camera error shows its message in a toast and closes the screen.
        Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        finish();
    }

    // //////////////////////////////////////////
    // CaptureCallback implement
    // //////////////////////////////////////////

    @Override
    public boolean onImageCapture(final Bitmap bitmap) {
        // Location stops on every capture callback; restartPreview starts it again.
        mMyLocationManager.stopMyLocation();

        // The first callback only switches to SAVE_MODE and leaves the bitmap unused. A callback
        // in SAVE_MODE saves when storage is writable and otherwise only shows a toast.
        switch (mCameraToolbar.getDisplayedChild()) {
            case SHUTTER_MODE:
                mCameraToolbar.setDisplayedChild(SAVE_MODE);
                break;

            case SAVE_MODE:
                boolean writable = ImageContentBuilder.isWritable();
                if (writable == true) {
                    goShareWithSave(bitmap);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.storage_not_mounted, Toast.LENGTH_LONG).show();
                }
                break;

            default:
                throw new IllegalStateException();
        }

        return true;
    }

    private void goShareWithSave(final Bitmap bitmap) {
        Uri uri = null;
        Bitmap newBitmap = bitmap;
        try {
            int orientation = mCameraView.getCameraHelper().getOrientation();
            // Rotates by the camera orientation: at 90, a 640×480 bitmap becomes 480×640, and the
            // unrotated source is recycled at once. With orientation 0, newBitmap is the caller's
            // bitmap, which the finally block recycles.
            if (orientation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                newBitmap = Bitmap.createBitmap(newBitmap, 0, 0, newBitmap.getWidth(), newBitmap.getHeight(), matrix, false);
                bitmap.recycle();
            }

            // For an image-capture request, the caller's EXTRA_OUTPUT URI, possibly null, is
            // passed to the builder as the target.
            if (isImageCaptureAction() == true) {
                Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                uri = output;
            }

            // Saved as JPEG with EXIF and the last stored location; the group name is set only
            // below KitKat.
            ImageContentBuilder builder = new ImageContentBuilder(getApplicationContext());
            builder.setLocation(mLocation);
            builder.setCompressFormat(Bitmap.CompressFormat.JPEG);
            builder.setExif(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                builder.setGroupName(getString(R.string.app_name));
            }

            try {
                uri = builder.build(uri, newBitmap);
            } catch (IOException e) {
                // An IOException is rethrown as an unchecked IllegalStateException after the
                // finally block recycles the bitmap, so the analytics and result steps below do
                // not run.
                throw new IllegalStateException(e.getMessage(), e);
            }
        } finally {
            newBitmap.recycle();
        }

        // The frame is reported only while a frame texture exists.
        AnalyticsUtils.getInstance(getApplicationContext()).trackDoneEvent("Camera", mEffectGroup.getCheckedRadioButtonId(),
                (mFrameTexture != null) ? mSelectedPhotoFrame : null);

        // Image-capture requests finish with RESULT_OK and the saved URI. Otherwise the share
        // screen opens and this activity stays in SAVE_MODE until it resumes.
        if (isImageCaptureAction() == true) {
            setResult(Activity.RESULT_OK, new Intent().setData(uri));
            finish();
        } else {
            ActivityUtils.newInstance(this).goShare(uri);
        }
    }

    // //////////////////////////////////////////
    // LocationManager Callback implement
    // //////////////////////////////////////////

    @Override
    public void onLocationProviderNotFound() {
    }

    @Override
    public boolean onLastKnownLocationSuccess(final Location location) {
        // The last known location is handled the same way as a fresh fix.
        processLocation(location);
        return false;
    }

    @Override
    public void onStartLocationUpdates() {
    }

    @Override
    public void onStopLocationUpdates() {
    }

    @Override
    public void onMyLocationSuccess(final Location location) {
        processLocation(location);
    }

    @Override
    public void onMyLocationFailure() {
    }

    /**
     * Every result is stored, null included, so a null fix clears the location used for EXIF; only
     * non-null fixes have their latitude and longitude checked for unlocking.
     */
    private void processLocation(final Location location) {
        mLocation = location;
        if (location != null) {
            mProfilePassport.unlockJapaneseNyalanFrameIfNeed(getApplicationContext(), location.getLatitude(), location.getLongitude());
        }
    }

    // //////////////////////////////////////////
    // Inner Class
    // //////////////////////////////////////////

    private final BroadcastReceiver mOnUnlockNyalanFrameReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // On an unlock broadcast, the prefecture and special lists redraw so newly unlocked
            // items change state, and the prefecture section may become visible; the other lists
            // are not refreshed.
            mJapanesePrefecturesFrameAdapter.notifyDataSetChanged();
            setupJapanesePrefecturesFrameVisibility();
            mSpecialFrameAdapter.notifyDataSetChanged();
        }
    };

}
