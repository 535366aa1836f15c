/*
 * Registers the device with the PPSdkManager SDK, turns on push and location collection, and on a
 * first successful run replaces every trigger registered on the SDK side with one area trigger per
 * locked geo-fence frame plus one time trigger. Fired trigger ids come back through
 * onReceiveTrigger, which fetches the trigger list to learn each trigger's type. Time triggers
 * unlock prefecture frames from a looked-up location, and area triggers unlock the geo-fence row
 * whose ppid column holds that trigger id. Handled triggers are deleted, and each time trigger
 * registers its successor so the location check keeps recurring. Every unlock sets enabled to 1,
 * then broadcasts locally, posts a notification and asks for a backup.
 */
package jp.co.solnevan.android.apps.nyalancamera;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.backup.BackupManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.sybevia.android.location.LocationUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.co.solnevan.android.apps.nyalancamera.activity.LaunchActivity;
import jp.co.solnevan.android.apps.nyalancamera.adapter.JapanesePrefecturesNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.PhotoFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.adapter.SpecialNyalanFrameAdapter;
import jp.co.solnevan.android.apps.nyalancamera.provider.GeoFenceNyalanFrames;
import jp.co.solnevan.android.apps.nyalancamera.provider.JapaneseNyalanFrames;
import jp.pp.android.sdk.PPSdkManager;
import jp.pp.android.sdk.entity.AreaCondition;
import jp.pp.android.sdk.entity.AreaConditionKind;
import jp.pp.android.sdk.entity.Preset;
import jp.pp.android.sdk.entity.TimeCondition;
import jp.pp.android.sdk.entity.TimeConditionKind;
import jp.pp.android.sdk.entity.Trigger;
import jp.pp.android.sdk.entity.TriggerType;
import jp.pp.android.sdk.entity.UserLocation;
import jp.pp.android.sdk.entity.UserProfile;
import jp.pp.android.sdk.listener.DeleteTriggerCallback;
import jp.pp.android.sdk.listener.ObtainTriggerListCallback;
import jp.pp.android.sdk.listener.ObtainUserProfileCallback;
import jp.pp.android.sdk.listener.RegisterCallback;
import jp.pp.android.sdk.listener.SetAppTriggerCallback;
import jp.pp.android.sdk.listener.SetPresetCallback;

public final class ProfilePassport {

	private static final String TAG = "ProfilePassport";

	private static final boolean LOGGABLE = false;

	/**
	 * Upper bound on addresses one Geocoder lookup returns; they are tried in order until one
	 * matches a prefecture frame.
	 */
	private static final int MAX_RESULTS = 5;

	/** 初回のトリガー登録が済んでいるかを表す保存用のキー */
	static final String KEY_EXISTS_ACTION = "pp_first_action";

	public static final String PP_ACTION_TIMER = "timer";

	/**
	 * Read from resources and passed with every PPSdkManager call.
	 */
	final String mAppAuthKey;
	final Context mAppContext;

	final SharedPreferences mPrefs;

	public ProfilePassport(final Context context) {
		// Holding the application context keeps this object from pinning a short-lived Activity.
		this.mAppContext = context.getApplicationContext();
		this.mAppAuthKey = context.getString(R.string.pp_auth_key);

		this.mPrefs = PreferenceManager.getDefaultSharedPreferences(mAppContext);
	}

	/**
	 * ProfilePassport を開始します。
	 *
	 * ここでは、 * 端末の登録 * Push 通知の設定 * 位置情報取得の有効化 を行います。
	 */
	public void start(final boolean push) {
		// Each step runs inside the previous step's callback, so nothing after registration
		// happens unless it reports 1; any other code ends the chain with no retry until start is
		// called again.
		PPSdkManager.register(mAppContext, mAppAuthKey, true,
				new RegisterCallback() {

					@Override
					public void onRegisterComplete(int resultCode) {
						if (resultCode == 1) {
							enablePush(push);

							final Preset preset = new Preset();
							preset.setPresetId("gps_config");
							preset.setPresetValue("1"); // 「1」をセットすると位置情報取得を有効にします。

							PPSdkManager.setPreset(mAppContext, mAppAuthKey, preset,
									new SetPresetCallback() {

										// Runs for any resultCode from the gps preset, so trigger
										// setup and location collection proceed either way.
										@Override
										public void onSetPresetComplete(int resultCode) {
											// 初めての呼び出し時かどうかを判定
											if (!mPrefs.getBoolean(KEY_EXISTS_ACTION, false)) {

												// Existing triggers are fetched so they can be
												// deleted before the new set is registered. The flag
												// is written only when the fetch returns 1, so a
												// failed fetch repeats this setup on the next start.
												PPSdkManager.obtainAppTriggerList(mAppContext, mAppAuthKey,
														new ObtainTriggerListCallback() {

															@Override
															public void onObtainTriggerListComplete(
																	ArrayList<Trigger> triggerList, int result) {
																if (result == 1) {
																	removeTriggers(triggerList);

																	final ContentResolver cr = mAppContext.getContentResolver();

																	// Clears ppid on every geo-fence row, because the
																	// deleted triggers' ids no longer match anything;
																	// entryGeoFenceTriggers then refills ppid for rows
																	// that are still locked.
																	final Cursor c = cr.query(
																			GeoFenceNyalanFrames.CONTENT_URI,
																			new String[] { "_id" },
																			null, null, null);
																	if (c != null) {
																		try {
																			while (c.moveToNext()) {
																				final ContentValues values = new ContentValues();
																				values.putNull("ppid");

																				cr.update(
																						GeoFenceNyalanFrames.CONTENT_URI,
																						values,
																						"_id = ?",
																						new String[] { String
																								.valueOf(c.getInt(c
																										.getColumnIndex("_id"))) });
																			}
																		} finally {
																			c.close();
																		}
																	}

																	entryGeoFenceTriggers();
																	entryFirstTimeTrigger();

																	mPrefs.edit()
																			.putBoolean(KEY_EXISTS_ACTION, true)
																			.commit();
																}
															}

														});
											}

											// Runs on every start after the gps preset completes,
											// whether or not first-run setup happened.
											PPSdkManager.setCollectLocationFlag(mAppContext,
													mAppAuthKey, true);
										}
									});
						}
					}
				}
		);
	}

	/**
	 * Registers one circular area trigger for each row whose enabled is 0, and stores the returned
	 * trigger id in that row's ppid so onGeoFenceTrigger can find the row when it fires. Unlocked
	 * rows get no trigger.
	 */
	void entryGeoFenceTriggers() {
		final ContentResolver cr = mAppContext.getContentResolver();

		final Cursor c = cr.query(GeoFenceNyalanFrames.CONTENT_URI,
				new String[] { "_id",
						"name", "latidude",
						"longitude", "range" },
				"enabled = ?",
				new String[] { String.valueOf(0) }, null);
		if (c != null) {
			try {
				final Calendar cal = Calendar.getInstance();
				// Setting each field to its smallest allowed value gives the earliest Date the
				// calendar can represent; the matching maximum below gives the latest, so the
				// trigger's date area never expires.
				cal.set(cal.getActualMinimum(Calendar.YEAR),
						cal.getActualMinimum(Calendar.MONTH),
						cal.getActualMinimum(Calendar.DAY_OF_MONTH),
						cal.getActualMinimum(Calendar.HOUR_OF_DAY),
						cal.getActualMinimum(Calendar.MINUTE),
						cal.getActualMinimum(Calendar.SECOND));
				cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
				final Date start = cal.getTime();

				cal.set(cal.getActualMaximum(Calendar.YEAR),
						cal.getActualMaximum(Calendar.MONTH),
						cal.getActualMaximum(Calendar.DAY_OF_MONTH),
						cal.getActualMaximum(Calendar.HOUR_OF_DAY),
						cal.getActualMaximum(Calendar.MINUTE),
						cal.getActualMaximum(Calendar.SECOND));
				cal.set(Calendar.MILLISECOND, cal.getActualMaximum(Calendar.MILLISECOND));
				final Date end = cal.getTime();

				while (c.moveToNext()) {
					Trigger trigger = new Trigger(TriggerType.AREA);
					trigger.setDateArea(start, end);

					AreaCondition area = new AreaCondition(AreaConditionKind.CIRCLE);
					// The circle's centre and size come straight from the row's columns.
					area.setCircleData(c.getDouble(c.getColumnIndex("latidude")),
							c.getDouble(c.getColumnIndex("longitude")),
							c.getInt(c.getColumnIndex("range")));
					trigger.addAreaCondition(area);

					// The id returned by setAppTrigger is stored at once, without waiting for its
					// completion callback.
					final String ppid = entryTrigger(trigger);

					final ContentValues values = new ContentValues();
					values.put("ppid", ppid);
					cr.update(GeoFenceNyalanFrames.CONTENT_URI, values, "_id = ?",
							new String[] { String.valueOf(c.getInt(c.getColumnIndex("_id"))) });
				}
			} finally {
				c.close();
			}
		}
	}

	/**
	 * Registers a time trigger whose date area and single time span both run from the earliest to
	 * the latest calendar date. It starts the timer chain that onTimerTrigger and
	 * entryNextTimeTrigger continue.
	 */
	void entryFirstTimeTrigger() {
		final Calendar cal = Calendar.getInstance();
		cal.set(cal.getActualMinimum(Calendar.YEAR),
				cal.getActualMinimum(Calendar.MONTH),
				cal.getActualMinimum(Calendar.DAY_OF_MONTH),
				cal.getActualMinimum(Calendar.HOUR_OF_DAY),
				cal.getActualMinimum(Calendar.MINUTE),
				cal.getActualMinimum(Calendar.SECOND));
		final Date start = cal.getTime();

		cal.set(cal.getActualMaximum(Calendar.YEAR),
				cal.getActualMaximum(Calendar.MONTH),
				cal.getActualMaximum(Calendar.DAY_OF_MONTH),
				cal.getActualMaximum(Calendar.HOUR_OF_DAY),
				cal.getActualMaximum(Calendar.MINUTE),
				cal.getActualMaximum(Calendar.SECOND));
		final Date end = cal.getTime();

		final Trigger action = new Trigger(TriggerType.TIME);
		action.setDateArea(start, end);

		final TimeCondition timeCondition = new TimeCondition(TimeConditionKind.NONE);
		timeCondition.addTimeSpan(TimeCondition.createTimeSpanStr(TimeConditionKind.NONE, start, end));
		action.addTimeCondition(timeCondition);

		entryTrigger(action);
	}

	/**
	 * The SDK delivers only ids, so the full trigger list is fetched to learn each type. Nothing
	 * happens if that fetch does not return 1. Example: ids [a, b] where a is an AREA trigger and
	 * b is absent from the list gives onGeoFenceTrigger(a) and removeTrigger(b).
	 */
	public void onReceiveTrigger(final List<String> triggerIds) {
		if (triggerIds == null || triggerIds.isEmpty()) {
			return;
		}

		PPSdkManager.obtainAppTriggerList(mAppContext, mAppAuthKey,
				new ObtainTriggerListCallback() {

					@Override
					public void onObtainTriggerListComplete(ArrayList<Trigger> triggerList,
							int resultCode) {
						if (resultCode == 1) {
							for (String triggerId : triggerIds) {
								Trigger trigger = getTrigger(triggerList, triggerId);
								if (trigger != null) {
									switch (trigger.getType()) {
									case TIME:
										onTimerTrigger(trigger);
										break;
									case AREA:
										onGeoFenceTrigger(trigger);
										break;
									default:
										// Trigger types other than TIME and AREA are deleted
										// without any other action.
										removeTrigger(triggerId);
										break;
									}
								} else {
									removeTrigger(triggerId);
								}
							}
						}
					}
				}
		);
	}

	/**
	 * Finds a current location, first from the CUR entries of the SDK user profile and otherwise
	 * from the device's last known location, and matches it against prefecture frames. Whatever
	 * the outcome, the fired trigger is deleted and a new time trigger is registered.
	 */
	void onTimerTrigger(final Trigger trigger) {
		final String triggerId = trigger.getTriggerId();

		requestUserProfile(new ObtainUserProfileCallback() {

			@Override
			public void onObtainUserProfile(final UserProfile profile, final int result) {
				boolean success = false;

				// ユーザーの位置情報が取得できたかを判定
				if (result == 1) {
					List<UserLocation> locations = profile.getUserLocation(new UserLocation.UserLocationType[] { UserLocation.UserLocationType.CUR });
					if (locations != null) {
						AnalyticsUtils.getInstance(mAppContext)
								.trackUuidEvent("location-sending", "location-sending");

						// Only the first CUR location is used. An empty list leaves success false,
						// so the device location fallback still runs.
						for (UserLocation location : locations) {
							unlockJapaneseNyalanFrameIfNeed(mAppContext, location.getLatitude(),
									location.getLongitude());

							success = true;
							break;
						}
					}
				}

				// ユーザーの位置情報が取得できなかった場合は、端末の位置情報を利用する
				if (!success) {
					LocationManager locationManager = (LocationManager)mAppContext.getSystemService(Context.LOCATION_SERVICE);
					if (locationManager != null) {
						Location location = LocationUtils.getLastKnownLocation(locationManager);
						if (location != null) {
							AnalyticsUtils.getInstance(mAppContext)
									.trackUuidEvent("location-sending", "location-sending");

							unlockJapaneseNyalanFrameIfNeed(mAppContext, location.getLatitude(),
									location.getLongitude());

							success = true;
						}
					}
				}

				// Runs even when no location was found, so the timer chain continues.
				removeTrigger(triggerId);
				entryNextTimeTrigger();
			}
		});
	}

	/**
	 * Example: called at 10:00, the date area runs from 10:00 to 11:00 the next day and the time
	 * span from 11:00 today to 11:00 the next day, so the next check falls about an hour later.
	 */
	void entryNextTimeTrigger() {
		// 次回のタイマー設定
		final Calendar cal = Calendar.getInstance();
		final Date start = cal.getTime();
		cal.add(Calendar.MINUTE, 60);
		final Date first = cal.getTime();
		cal.add(Calendar.DAY_OF_MONTH, 1);
		final Date end = cal.getTime();

		final Trigger trigger = new Trigger(TriggerType.TIME);
		trigger.setDateArea(start, end);
		final TimeCondition timeCondition = new TimeCondition(TimeConditionKind.NONE);
		timeCondition.addTimeSpan(TimeCondition.createTimeSpanStr(TimeConditionKind.NONE, first, end));
		trigger.addTimeCondition(timeCondition);
		entryTrigger(trigger);
	}

	/**
	 * Reverse-geocodes with Locale.JAPAN and tries each address whose country code is JP, stopping
	 * at the first admin area that matches a frame name. A geocoder IOException ends the lookup
	 * with nothing unlocked.
	 */
	public void unlockJapaneseNyalanFrameIfNeed(Context context, double latitude, double longitude) {
		final Geocoder geocoder = new Geocoder(context, Locale.JAPAN);
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, MAX_RESULTS);
			if (addresses != null && !addresses.isEmpty()) {
		        for (Address address : addresses) {
		        	if ("JP".equalsIgnoreCase(address.getCountryCode())) {
		        		String adminArea = address.getAdminArea();
		        		if (adminArea != null && unlockJapaneseNyalanFrameIfNeed(context, adminArea)) {
		        			break;
		        		}
		        	}
		        }
			}
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * Scans rows in provider order, and the first row whose name is a prefix of adminArea wins. It
	 * returns true for that match even if the frame was already unlocked, which stops the caller's
	 * address loop; it returns false when no row matches or the query returns null.
	 */
	private boolean unlockJapaneseNyalanFrameIfNeed(Context context, String adminArea) {
		final ContentResolver cr = context.getContentResolver();
		Cursor c = cr.query(JapaneseNyalanFrames.CONTENT_URI,
				new String[] { "_id",
						"name", "enabled" },
				null, null, null);
		if (c != null) {
			try {
				while (c.moveToNext()) {
					String name = c.getString(c.getColumnIndex("name"));
					if (adminArea.startsWith(name)) {
						// Only a still-locked match is enabled, notified and logged; an already
						// unlocked frame is left alone.
						if (c.getInt(c.getColumnIndex("enabled")) != 1) {
							final int mId = c.getInt(c.getColumnIndex("_id"));

							final ContentValues values = new ContentValues();
							values.put("enabled", 1);

							cr.update(JapaneseNyalanFrames.CONTENT_URI, values, "_id = ?",
									new String[] {String.valueOf(mId)});

							// Relies on _id values starting at 1 in the order of buildItems(), so
							// _id 1 maps to index 0.
							final PhotoFrameAdapter.PhotoFrame frame = JapanesePrefecturesNyalanFrameAdapter.buildItems()[mId - 1];

							onUnlockNyalanFrame(context, frame);

							// Analytics
							AnalyticsUtils.getInstance(context).trackEvent("frame-unlock", "47都道府県フレーム", frame.mLabel, 1);
						}
						return true;
					}
				}
			} finally {
				c.close();
			}
		}
		return false;
	}

	/**
	 * Unlocks the still-locked geo-fence row whose ppid equals the fired trigger id, then awards
	 * milestone frames by the total unlocked count. The trigger is deleted in every case,
	 * including when no row matches.
	 */
	void onGeoFenceTrigger(Trigger trigger) {
		// Analytics
		AnalyticsUtils.getInstance(mAppContext).trackEvent(
				"geofence",
				"にゃらん東京観光フレーム",
				"フェンス検知",
				1);

		final String triggerId = trigger.getTriggerId();
		boolean unlocked = false;

		final ContentResolver cr = mAppContext.getContentResolver();
		Cursor c = cr.query(GeoFenceNyalanFrames.CONTENT_URI,
				new String[] { "_id" },
				"ppid = ? AND enabled = ?",
				new String[] { triggerId, String.valueOf(0) }, null);
		if (c != null) {
			try {
				if (c.moveToNext()) {
					final ContentValues values = new ContentValues();
					values.put("enabled", 1);
					// Clearing ppid means no later trigger id can match this row again.
					values.putNull("ppid");

					// Updates by ppid, so every row carrying this trigger id is enabled, while
					// only the first row's _id picks the frame shown.
					cr.update(GeoFenceNyalanFrames.CONTENT_URI, values, "ppid = ?",
							new String[] {triggerId});

					// Uses the same rule as the prefecture frames: _id 1 maps to index 0 of
					// buildItems().
					final PhotoFrameAdapter.PhotoFrame frame = SpecialNyalanFrameAdapter.buildItems()[c.getInt(c.getColumnIndex("_id")) - 1];

					onUnlockNyalanFrame(mAppContext, frame);
					unlocked = true;

					// Analytics
					AnalyticsUtils.getInstance(mAppContext).trackEvent(
							"frame-unlock",
							"にゃらん東京観光フレーム",
							frame.mLabel,
							1);
				}
			} finally {
				c.close();
			}
		}

		if (unlocked) {
			// Counted after the update, so it includes the frame just unlocked. A count of exactly
			// 3 awards the first rare frame; 7 or more awards the second again on every further
			// unlock.
			int count = getUnlockedFrameCount();
			if (count >= 7) {
				onUnlockNyalanFrame(mAppContext, new PhotoFrameAdapter.PhotoFrame(R.string.nyalan_frame_rare2,
						R.drawable.ic_nyalan_frame_rare2_normal,
						R.drawable.ic_nyalan_frame_rare2,
						R.drawable.nyalan_frame_rare2, "俊介くん×にゃらん2"));
			} else if (count == 3) {
				onUnlockNyalanFrame(mAppContext, new PhotoFrameAdapter.PhotoFrame(R.string.nyalan_frame_rare1,
						R.drawable.ic_nyalan_frame_rare1_normal,
						R.drawable.ic_nyalan_frame_rare1,
						R.drawable.nyalan_frame_rare1, "俊介くん×にゃらん1"));
			}
		}

		removeTrigger(triggerId);
	}

	/**
	 * Counts geo-fence rows whose enabled is 1; returns 0 when the query returns null.
	 */
	private int getUnlockedFrameCount() {
		int count = 0;

		final ContentResolver cr = mAppContext.getContentResolver();
		Cursor c = cr.query(GeoFenceNyalanFrames.CONTENT_URI,
				new String[] { "_id" },
				"enabled = ?",
				new String[] { String.valueOf(1) }, null);
		if (c != null) {
			try {
				 count = c.getCount();
			} finally {
				c.close();
			}
		}

		return count;
	}

	private void onUnlockNyalanFrame(Context context, PhotoFrameAdapter.PhotoFrame frame) {
		// The local broadcast lets open screens refresh. The notification id is the icon resource
		// id, so repeating a frame replaces its earlier notification; the same id as request code
		// gives each frame's notification its own PendingIntent, carrying its own label.
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(NyalanCameraApplication.LOCAL_ACTION_UNLOCK_NYALAN_FRAME));

		String text = context.getString(R.string.unlock_nyalan_frame, context.getString(frame.mTitleResId));

	    NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_notification)
				.setTicker(text)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(PendingIntent.getActivity(context, frame.mNotificationIconResId,
						new Intent(context, LaunchActivity.class).putExtra("notification_frame_label", frame.mLabel), 0))
				.setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				// A low-memory decode failure only leaves the notification without a large icon
				// and does not stop the unlock.
				builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), frame.mNotificationIconResId));
			} catch (OutOfMemoryError e) {
				// ignore
			}
		}

		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(frame.mNotificationIconResId, builder.getNotification());

		// Asks the platform backup service to schedule a backup after the unlock.
		BackupManager backupManager = new BackupManager(context);
		backupManager.dataChanged();
	}

	/**
	 * Returns the id that setAppTrigger gives back immediately; the completion code is discarded.
	 */
	public String entryTrigger(final Trigger trigger) {
		return PPSdkManager.setAppTrigger(mAppContext, mAppAuthKey, trigger, new SetAppTriggerCallback() {

			@Override
			public void onSetAppTriggerComplete(int resultCode) {
			}
		});
	}

	/**
	 * Starts the delete and ignores its result code.
	 */
	public void removeTrigger(final String triggerId) {
		PPSdkManager.deleteAppTrigger(mAppContext, mAppAuthKey,
				triggerId, new DeleteTriggerCallback() {

					@Override
					public void onDeleteTriggerComplete(int resultCode) {
					}
				}
		);
	}

	/**
	 * Skips a null or empty list and any trigger whose id is null or empty.
	 */
	void removeTriggers(final ArrayList<Trigger> triggerList) {
		if (triggerList != null && !triggerList.isEmpty()) {
			for (final Trigger trigger : triggerList) {
				final String triggerId = trigger.getTriggerId();
				if (!TextUtils.isEmpty(triggerId)) {
					removeTrigger(triggerId);
				}
			}
		}
	}

	/**
	 * Maps true to the preset value "1" and false to "0".
	 */
	public void enablePush(final boolean enabled) {
		setPreset("push_config", String.valueOf(enabled ? 1 : 0));
	}

	private void setPreset(final String presetId, final String presetValue) {
		final Preset preset = new Preset();
		preset.setPresetId(presetId);
		preset.setPresetValue(presetValue);

		PPSdkManager.setPreset(mAppContext, mAppAuthKey, preset, new SetPresetCallback() {

			@Override
			public void onSetPresetComplete(int resultCode) {
			}
		});
	}

	/**
	 * The callback receives the profile with the SDK's result code; onTimerTrigger treats 1 as
	 * success.
	 */
	public void requestUserProfile(final ObtainUserProfileCallback callback) {
		PPSdkManager.obtainUserProfile(mAppContext, mAppAuthKey, callback);
	}

	/**
	 * Linear search by id. It returns null for null inputs or when nothing matches, and
	 * onReceiveTrigger deletes the id in that case.
	 */
	static Trigger getTrigger(final ArrayList<Trigger> activeTriggers, final String triggerId) {
		if (activeTriggers != null && triggerId != null) {
			for (Trigger trigger : activeTriggers) {
				if (triggerId.equals(trigger.getTriggerId())) {
					return trigger;
				}
			}
		}
		
		return null;
	}

}
