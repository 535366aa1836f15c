/*
 * Edits a captured photo by loading the bitmap stored under the name capture into a GLES20
 * preview, where the user layers a colour filter chosen in a radio group and a frame chosen from
 * six horizontal lists. Choosing a frame or a filter changes mFrameTexture or mImageFilter, and
 * both paths then call updateFilters, which rebuilds the single shader the preview renders with.
 * Saving asks the preview to capture the rendered image, which comes back through onImageCapture
 * to be written as a JPEG and handed to the share screen. A local unlock broadcast refreshes the
 * prefecture and special frame lists; its receiver is registered in onCreate and unregistered in
 * onDestroy.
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
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.devsmart.android.ui.HorizontalListView;
import com.sybevia.android.camera.CameraView;
import com.sybevia.android.camera.GLES20Preview;
import com.sybevia.android.media.ImageContentBuilder;
import com.sybevia.android.opengl.GLES20ImageBitmapTexture;
import com.sybevia.android.opengl.GLES20ImageResourceTexture;
import com.sybevia.android.opengl.GLES20Shader;
import com.sybevia.android.opengl.GLES20ShaderGroup;
import com.sybevia.android.opengl.shader.GLES20AlphaBlendShader;
import com.sybevia.android.opengl.shader.GLES20PixellateShader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import jp.co.solnevan.android.apps.nyalancamera.AnalyticsUtils;
import jp.co.solnevan.android.apps.nyalancamera.NyalanCameraApplication;
import jp.co.solnevan.android.apps.nyalancamera.R;
import jp.co.solnevan.android.apps.nyalancamera.adapter.CosplayNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.JapanesePrefecturesNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.PhotoFrameAdapter;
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
import jp.co.solnevan.android.apps.nyalancamera.ui.view.ImageViewOnTouchListener;
import jp.co.solnevan.android.apps.nyalancamera.ui.view.Preview;

/** 写真加工activity */
@TargetApi(Build.VERSION_CODES.FROYO)
public final class EditActivity extends Activity implements CameraView.CaptureCallback {

	/**
	 * Bundle key under which a list click handler puts the locked frame's icon resource id, read
	 * back by onCreateDialog for the DLG_UNLOCK title.
	 */
	public static final String KEY_ICON = "icon";
	/**
	 * Bundle key for the already formatted title string of the DLG_UNLOCK dialog.
	 */
	public static final String KEY_TITLE = "title";

	/**
	 * Id of the cancel confirmation dialog; onActivityResult also accepts this value as its only
	 * request code.
	 */
	public static final int DLG_CONFIRM = 100;
	public static final int DLG_UNLOCK = 200;

	ImageView mPhotoAlbumButton;
	AnimationHelper mAnimationHelper;
	Button mCancelButton;
	Button mSaveButton;
	TextView mJapanesePrefecturesFrameTextView;
	TextView mJapanesePrefecturesFrameDescriptionTextView;
	Preview mPreview;
	GLES20Preview mEditPreview;
	RadioGroup mEffectGroup;
	HorizontalListView mJapanesePrefecturesFrameListView;
	HorizontalListView mTravelFrameListView;
	HorizontalListView mSeasonFrameListView;
	HorizontalListView mWorldFrameListView;
	HorizontalListView mCosplayFrameListView;
	HorizontalListView mSpecialFrameListView;
	JapanesePrefecturesNyalanFrameAdapter mJapanesePrefecturesFrameAdapter;
	TravelNyalanFrameAdapter mTravelFrameAdapter;
	SeasonNyalanFrameAdapter mSeasonFrameAdapter;
	WorldNyalanFrameAdapter mWorldFrameAdapter;
	CosplayNyalanFrameAdapter mCosplayFrameAdapter;
	SpecialNyalanFrameAdapter mSpecialFrameAdapter;
	/**
	 * Current colour filter; null means the original photo with no filter stage.
	 */
	private GLES20Shader mImageFilter;
	/**
	 * Texture of the chosen frame, null until a frame is picked; it is disposed before being
	 * replaced and again when the activity finishes.
	 */
	private GLES20ImageResourceTexture mFrameTexture;
	/**
	 * Texture built once from the captured bitmap and used as the preview's input for the whole
	 * life of the activity.
	 */
	private GLES20ImageBitmapTexture mPhotoTexture;
	/**
	 * Frame last passed to switchFrame, reported to analytics on save only while mFrameTexture is
	 * set.
	 */
	private PhotoFrameAdapter.PhotoFrame mSelectedPhotoFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
		mPreview = (Preview)findViewById(R.id.preview);
		// The preview is asked to keep its GL context across pauses and not to mirror the image;
		// the photo texture is created only here and never rebuilt in onResume.
		mEditPreview = new GLES20Preview(this);
		mEditPreview.setPreserveEGLContextOnPause(true);
		mEditPreview.setFaceMirror(false);
		try {
			// If the stored capture bitmap is missing, the FileNotFoundException becomes an
			// IllegalStateException, so the activity cannot open without it.
			mPhotoTexture = new GLES20ImageBitmapTexture(BitmapUtils.newInstance(getApplicationContext()).loadBitmap("capture"), false);
		} catch (FileNotFoundException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}
		mEditPreview.setInputTexture(mPhotoTexture);
		mPreview.addView(mEditPreview);
		mAnimationHelper = new AnimationHelper(this);
		mCancelButton = (Button)findViewById(R.id.cancel);
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDialog(DLG_CONFIRM);
			}
		});
		mSaveButton = (Button)findViewById(R.id.save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				savePhoto();
			}
		});
		mJapanesePrefecturesFrameTextView = (TextView)findViewById(R.id.japanese_prefectures_nyalan_frame_title);
		mJapanesePrefecturesFrameDescriptionTextView = (TextView)findViewById(R.id.japanese_prefectures_nyalan_frame_description);
		mJapanesePrefecturesFrameListView = (HorizontalListView)findViewById(R.id.japanese_prefectures_nyalan_frame_list);
		// The prefecture section is only ever made visible by this query, so if no enabled rows
		// exist the layout's own visibility stays in effect.
		setupJapanesePrefecturesFrameVisibility();
		mJapanesePrefecturesFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoFrameAdapter.PhotoFrame item = (PhotoFrameAdapter.PhotoFrame)parent.getItemAtPosition(position);
				// A disabled item view is treated as a locked frame: instead of switching, the
				// unlock dialog shows the frame's notification icon and a title formatted from its
				// name.
				if (view.isEnabled()) {
					switchFrame(item);
				} else {
					Bundle args = new Bundle();
					args.putInt(KEY_ICON, item.mNotificationIconResId);
					args.putString(KEY_TITLE, getString(R.string.locked_nyalan_frame, getString(item.mTitleResId)));
					showDialog(DLG_UNLOCK, args);
				}
			}
		});
		// The travel, season, world and cosplay lists switch frames on enabled items and ignore
		// taps on disabled ones without any dialog.
		mTravelFrameListView = (HorizontalListView)findViewById(R.id.travel_nyalan_frame_list);
		mTravelFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.isEnabled()) {
					switchFrame((PhotoFrameAdapter.PhotoFrame)parent.getItemAtPosition(position));
				}
			}
		});
		mSeasonFrameListView = (HorizontalListView)findViewById(R.id.season_nyalan_frame_list);
		mSeasonFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.isEnabled()) {
					switchFrame((PhotoFrameAdapter.PhotoFrame)parent.getItemAtPosition(position));
				}
			}
		});
		mWorldFrameListView = (HorizontalListView)findViewById(R.id.world_nyalan_frame_list);
		mWorldFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.isEnabled()) {
					switchFrame((PhotoFrameAdapter.PhotoFrame)parent.getItemAtPosition(position));
				}
			}
		});
		mCosplayFrameListView = (HorizontalListView)findViewById(R.id.cosplay_nyalan_frame_list);
		mCosplayFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (view.isEnabled()) {
					switchFrame((PhotoFrameAdapter.PhotoFrame)parent.getItemAtPosition(position));
				}
			}
		});
		mSpecialFrameListView = (HorizontalListView)findViewById(R.id.special_nyalan_frame_list);
		mSpecialFrameListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PhotoFrameAdapter.PhotoFrame item = (PhotoFrameAdapter.PhotoFrame)parent.getItemAtPosition(position);
				if (view.isEnabled()) {
					switchFrame(item);
				} else {
					Bundle args = new Bundle();
					args.putInt(KEY_ICON, item.mNotificationIconResId);
					String title;
					// The last two positions of the special list get their own locked titles. For
					// example, with a count of 10, position 9 shows the rare2 text, position 8 the
					// rare1 text, and positions 0 to 7 the generic text with the frame name.
					if (position == mSpecialFrameAdapter.getCount() - 1) {
						title = getString(R.string.locked_rare2_frame);
					} else if (position == mSpecialFrameAdapter.getCount() - 2) {
						title = getString(R.string.locked_rare1_frame);
					} else {
						title = getString(R.string.locked_nyalan_frame, getString(item.mTitleResId));
					}
					args.putString(KEY_TITLE, title);
					showDialog(DLG_UNLOCK, args);
				}
			}
		});
		mEffectGroup = (RadioGroup)findViewById(R.id.filters);
		// Each change of the checked radio button replaces the filter and rebuilds the shader
		// through switchEffect.
		mEffectGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switchEffect(checkedId);
			}
		});
		// The shutter control in this layout is disabled and gets no listener here.
		findViewById(R.id.shutter).setEnabled(false);
		ImageView switchFrameButton = (ImageView)findViewById(R.id.switchFrame);
		switchFrameButton.setOnTouchListener(new ImageViewOnTouchListener());
		switchFrameButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnimationHelper.switchFramePanel();
			}
		});
		ImageView effectButton = (ImageView)findViewById(R.id.switchEffect);
		effectButton.setOnTouchListener(new ImageViewOnTouchListener());
		effectButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAnimationHelper.switchEffectPanel();
			}
		});
		mPhotoAlbumButton = (ImageView)findViewById(R.id.album);
		mPhotoAlbumButton.setOnTouchListener(new ImageViewOnTouchListener());
		mPhotoAlbumButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both panels are hidden after leaving for the album, so they are closed when the
				// user comes back.
				ActivityUtils.newInstance(EditActivity.this).goPhotoAlbum();
				mAnimationHelper.hideEffectPanel();
				mAnimationHelper.hideFramePanel();
			}
		});
		ImageView settingsButton = (ImageView)findViewById(R.id.settings);
		settingsButton.setOnTouchListener(new ImageViewOnTouchListener());
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As with the album button, both panels are closed after opening settings.
				ActivityUtils.newInstance(EditActivity.this).goSettings();
				mAnimationHelper.hideEffectPanel();
				mAnimationHelper.hideFramePanel();
			}
		});
		// Adapters are attached after the click listeners are set; updateFilters then runs with no
		// filter and no frame, so the preview starts with a null shader and shows the raw photo.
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
		updateFilters();
		// The receiver is registered on the application context's local broadcast manager and must
		// be unregistered from the same one in onDestroy.
		LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mOnUnlockNyalanFrameReceiver, new IntentFilter(NyalanCameraApplication.LOCAL_ACTION_UNLOCK_NYALAN_FRAME));
		AnalyticsUtils.getInstance(getApplicationContext()).trackPageView(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mEditPreview != null) {
			mEditPreview.onResume();
		}
		// Saving is enabled again on every resume, so returning from another screen never leaves
		// the button stuck disabled.
		mSaveButton.setEnabled(true);
	}

	@Override
	protected void onPause() {
		// The GL preview is paused before the activity's own pause handling.
		if (mEditPreview != null) {
			mEditPreview.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mOnUnlockNyalanFrameReceiver);
		// Textures are released only when the activity is finishing; a destroy that is not
		// finishing leaves them alone.
		if (isFinishing()) {
			if (mFrameTexture != null) {
				mFrameTexture.dispose();
			}
			if (mPhotoTexture != null) {
				mPhotoTexture.dispose();
			}
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the DLG_CONFIRM request code is handled: an OK result that carries a URI opens
		// photo capture with it, and any other request code throws IllegalStateException.
		switch (requestCode) {
		case DLG_CONFIRM:
			if (resultCode == Activity.RESULT_OK && data != null) {
				final Uri uri = data.getData();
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
	public boolean dispatchKeyEvent(KeyEvent event) {
		final boolean result;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// On key down, Back closes the frame panel if it is showing and consumes the event;
			// the effect panel is not checked, so Back with only that panel open gets the default
			// handling.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mAnimationHelper.isShownFramePanel()) {
				mAnimationHelper.switchFramePanel();
				result = true;
			} else {
				result = super.dispatchKeyEvent(event);
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	protected Dialog onCreateDialog(final int id, Bundle args) {
		final AlertDialog dlg;
		switch (id) {
		case DLG_CONFIRM:
			dlg = new AlertDialog.Builder(this)
				.setMessage(R.string.confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActivityUtils.newInstance(EditActivity.this).goHome();
						removeDialog(id);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(id);
					}
				})
				.create();
			break;
		case DLG_UNLOCK:
			// The custom title is an inflated TextView that carries the locked frame's icon on its
			// left and the formatted title text.
			final TextView view = (TextView)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_unlock_title, null, false);
			view.setCompoundDrawablesWithIntrinsicBounds(args.getInt(KEY_ICON), 0, 0, 0);
			view.setText(args.getString(KEY_TITLE));
			dlg = new AlertDialog.Builder(this)
				.setCustomTitle(view)
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						removeDialog(id);
					}
				})
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						removeDialog(id);
					}
				})
				.create();
			break;
		default:
			// Any id other than the two constants throws IllegalArgumentException.
			throw new IllegalArgumentException();
		}
		return dlg;
	}

	/**
	 * The old frame texture is disposed before the new one is made from the item's frame resource,
	 * so picking the same frame again still builds a fresh texture. The shader is then rebuilt and
	 * the frame panel hidden.
	 */
	void switchFrame(PhotoFrameAdapter.PhotoFrame item) {
		if (mFrameTexture != null) {
			mFrameTexture.dispose();
		}
		mSelectedPhotoFrame = item;
		mFrameTexture = new GLES20ImageResourceTexture(getResources(), item.mFrameResId);
		updateFilters();
		mAnimationHelper.hideFramePanel();
	}

	void switchEffect(int checkedId) {
		// Each selection builds a new filter instance, and the Pictam filters also take the
		// resources. The original id clears the filter, and an unknown id throws
		// IllegalStateException before updateFilters runs.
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

	void savePhoto() {
		// The button is disabled before capturing, which blocks a second save, and onImageCapture
		// enables it again after writing or failing.
		mSaveButton.setEnabled(false);
		mEditPreview.capture(this);
	}

	private void updateFilters() {
		// The filter goes into the list first and the frame blend second, so the frame is applied
		// after the filter.
		final ArrayList<GLES20Shader> list = new ArrayList<GLES20Shader>();
		if (mImageFilter != null) {
			list.add(mImageFilter);
		}
		if (mFrameTexture != null) {
			GLES20AlphaBlendShader filter = new GLES20AlphaBlendShader(mFrameTexture);
			// A mix of 1 gives the frame texture its full weight in the alpha blend.
			filter.setMix(1);
			list.add(filter);
		}
		final GLES20Shader shader;
		// With 0 stages the preview gets null and shows the plain photo, and with 1 stage that
		// shader is used directly. With 2 stages, for example sepia plus a frame, they are wrapped
		// in a GLES20ShaderGroup in list order.
		switch (list.size()) {
		case 0:
			shader = null;
			break;
		case 1:
			shader = list.get(0);
			break;
		default:
			shader = new GLES20ShaderGroup(list);
			break;
		}
		mEditPreview.setShader(shader);
	}

	@Override
	public boolean onImageCapture(Bitmap bitmap) {
		// If storage is not writable or building the image throws IOException, a storage toast is
		// shown instead of sharing; in every case the save button is enabled again afterwards.
		if (ImageContentBuilder.isWritable()) {
			try {
				final ImageContentBuilder builder =
						new ImageContentBuilder(getApplicationContext())
						.setCompressFormat(Bitmap.CompressFormat.JPEG);
				// The group name, set to the app name, is applied only below KitKat.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
					builder.setGroupName(getString(R.string.app_name));
				}
				// Analytics gets the checked filter's radio id and the selected frame, or null
				// when no frame texture exists.
				AnalyticsUtils.getInstance(getApplicationContext()).trackDoneEvent(
						"edit",
						mEffectGroup.getCheckedRadioButtonId(),
						mFrameTexture != null ? mSelectedPhotoFrame : null);
				ActivityUtils.newInstance(this).goShare(builder.build(bitmap));
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), R.string.storage_not_mounted, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), R.string.storage_not_mounted, Toast.LENGTH_LONG).show();
		}
		mSaveButton.setEnabled(true);
		return false;
	}

	private void setupJapanesePrefecturesFrameVisibility() {
		// The query counts provider rows with enabled equal to 1. If there is at least one, the
		// title and list are shown, and the description only for a Japanese default locale. A null
		// cursor changes nothing, and the cursor is closed in finally even if a view update
		// throws.
		final Cursor cursor = getContentResolver().query(JapaneseNyalanFrames.CONTENT_URI, null, "enabled = ?", new String[] { String.valueOf(1) }, null);
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					mJapanesePrefecturesFrameTextView.setVisibility(View.VISIBLE);
					// The language is taken from a Locale built for ja, so both sides of the
					// comparison are language codes in the same form.
					if (Locale.getDefault().getLanguage().equals(new Locale("ja", "", "").getLanguage())) {
						mJapanesePrefecturesFrameDescriptionTextView.setVisibility(View.VISIBLE);
					}
					mJapanesePrefecturesFrameListView.setVisibility(View.VISIBLE);
				}
			} finally {
				cursor.close();
			}
		}
	}

	/**
	 * On an unlock broadcast, the prefecture and special adapters are told to redraw so newly
	 * unlocked items can show as enabled, and the prefecture section's visibility is queried
	 * again. The other four lists are not refreshed.
	 */
	private final BroadcastReceiver mOnUnlockNyalanFrameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mJapanesePrefecturesFrameAdapter.notifyDataSetChanged();
			setupJapanesePrefecturesFrameVisibility();
			mSpecialFrameAdapter.notifyDataSetChanged();
		}
	};

}
