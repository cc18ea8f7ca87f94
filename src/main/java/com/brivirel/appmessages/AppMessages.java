package com.brivirel.appmessages;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.brivirel.appmessages.connection.Version;
import com.brivirel.appmessages.event.InAppPurchaseEvent;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The campaign library's entry point and the host its handler works with. Runs and days are
 * counted since install and since the app's last update; they, the shown campaigns and the marks
 * are kept in the app's preferences. Campaign data, service lists and the event list live for the
 * process only.
 */
public final class AppMessages {
	private static final String TAG = "AppMessages";
	private static final long DAY = 24L * 60 * 60 * 1000;
	private static final String PREFIX = "appmessages_";

	private static AppMessages instance;

	/**
	 * Image messages are skipped when false.
	 */
	public static boolean imagesEnabled = true;

	final Context context;
	final AppMessagesConfig config;
	final SharedPreferences prefs;
	final CampaignHandler handler;
	private final ServiceState serviceState;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private Activity resumedActivity;
	/**
	 * A message that was ready while no activity was resumed; shown on the next onResume.
	 */
	private Intent pendingIntent;
	private Runnable pendingShown;

	private JSONArray campaignData = new JSONArray();
	private JSONArray installedList = new JSONArray();
	private JSONArray promotionList = new JSONArray();
	private ArrayList<CampainHolder> eventList = new ArrayList<CampainHolder>();

	private AppMessages(AppMessagesConfig config, Context context) {
		this.config = config;
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		serviceState = new ServiceState(context);
		handler = new CampaignHandler(Looper.getMainLooper(), this);
		ImageCache.instance = new ImageCache(new File(context.getCacheDir(), "appmessages"));
		if (!prefs.contains(PREFIX + "install_time")) {
			long now = System.currentTimeMillis();
			prefs.edit().putLong(PREFIX + "install_time", now).putLong(PREFIX + "update_time", now)
					.putString(PREFIX + "version", appVersion()).apply();
		}
	}

	public static void init(AppMessagesConfig config, Context context) {
		instance = new AppMessages(config, context.getApplicationContext());
	}

	/**
	 * Posts the app start: campaigns are loaded and, if one is eligible, shown.
	 */
	public static void start() {
		if (instance != null) instance.handler.sendEmptyMessage(1);
	}

	public static AppMessages getInstance() {
		return instance;
	}

	/**
	 * Ends this instance: no more starts, and a message still waiting for an activity is dropped.
	 */
	public void release() {
		if (instance == this) instance = null;
		pendingIntent = null;
		pendingShown = null;
		resumedActivity = null;
	}

	public static void onResume(Activity activity) {
		AppMessages me = instance;
		if (me == null) return;
		me.resumedActivity = activity;
		if (me.pendingIntent != null) {
			Intent intent = me.pendingIntent;
			Runnable shown = me.pendingShown;
			me.pendingIntent = null;
			me.pendingShown = null;
			me.showMessage(intent, shown);
		}
	}

	public static void onPause(Activity activity) {
		AppMessages me = instance;
		if (me != null && me.resumedActivity == activity) me.resumedActivity = null;
	}

	/**
	 * Records an in-app purchase event: the event count, and the runs, days and app version at it.
	 */
	public static void track(InAppPurchaseEvent event) {
		AppMessages me = instance;
		if (me == null) return;
		me.log("track: " + event.productId);
		me.prefs.edit().putInt(PREFIX + "event_count", me.getEventCount() + 1)
				.putInt(PREFIX + "event_runs", me.getRuns(false)).putInt(PREFIX + "event_days", me.getDays(false))
				.putString(PREFIX + "event_version", me.appVersion()).apply();
	}

	/**
	 * RESULT_OK hands the message (what = 3) to the handler as a click report; other results are
	 * not reported.
	 */
	public static void notifyResult(int resultCode, Message message) {
		AppMessages me = instance;
		if (me != null && resultCode == Activity.RESULT_OK && message != null) me.handler.sendMessage(message);
	}

	void log(String msg) {
		if (config.logLevel <= Log.DEBUG) Log.d(TAG, msg);
	}

	void logError(String msg) {
		if (config.logLevel <= Log.ERROR) Log.e(TAG, msg);
	}

	ServiceState getServiceState() {
		return serviceState;
	}

	boolean isStartAllowed() {
		return instance == this;
	}

	String appVersion() {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			return name != null ? name : "0";
		} catch (PackageManager.NameNotFoundException e) {
			return "0";
		}
	}

	/**
	 * True when version is newer than the stored one; a missing stored version is not older.
	 */
	private boolean isNewer(String version, String stored) {
		return stored != null && new Version(version).compareTo(new Version(stored)) > 0;
	}

	JSONArray getShownCampaigns() {
		try {
			return new JSONArray(prefs.getString(PREFIX + "shown", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	synchronized void onCampaignShown(int campaignId) {
		if (handler.isIdInList(campaignId)) return;
		try {
			JSONArray shown = getShownCampaigns().put(new JSONObject().put("id", String.valueOf(campaignId)));
			prefs.edit().putString(PREFIX + "shown", shown.toString()).apply();
		} catch (JSONException e) {
			logError(e.toString());
		}
	}

	private boolean inSet(String name, int id) {
		return prefs.getStringSet(PREFIX + name, Collections.<String>emptySet()).contains(String.valueOf(id));
	}

	private void putInSet(String name, int id, boolean in) {
		Set<String> set = new HashSet<String>(prefs.getStringSet(PREFIX + name, Collections.<String>emptySet()));
		if (in) set.add(String.valueOf(id));
		else set.remove(String.valueOf(id));
		prefs.edit().putStringSet(PREFIX + name, set).apply();
	}

	/**
	 * An each-update campaign starts over once per app version.
	 */
	boolean shouldResetOnUpdate(int campaignId) {
		return !appVersion().equals(prefs.getString(PREFIX + "reset_" + campaignId, null));
	}

	/**
	 * Forgets that the campaign was shown and run-matched, for this app version.
	 */
	synchronized void resetOnUpdate(int campaignId) {
		JSONArray shown = getShownCampaigns();
		JSONArray kept = new JSONArray();
		for (int i = 0; i < shown.length(); i++) {
			JSONObject o = shown.optJSONObject(i);
			if (o != null && !String.valueOf(campaignId).equals(o.optString("id"))) kept.put(o);
		}
		putInSet("runs_matched", campaignId, false);
		prefs.edit().putString(PREFIX + "shown", kept.toString())
				.putString(PREFIX + "reset_" + campaignId, appVersion()).apply();
	}

	boolean isRateShown() {
		return prefs.getBoolean(PREFIX + "rate_shown", false);
	}

	void setRateShown() {
		prefs.edit().putBoolean(PREFIX + "rate_shown", true).apply();
	}

	/**
	 * Runs since install, or since the app's last update.
	 */
	Integer getRuns(boolean sinceUpdate) {
		return prefs.getInt(PREFIX + (sinceUpdate ? "update_runs" : "runs"), 0);
	}

	/**
	 * Whole days since install, or since the app's last update.
	 */
	int getDays(boolean sinceUpdate) {
		long since = prefs.getLong(PREFIX + (sinceUpdate ? "update_time" : "install_time"), System.currentTimeMillis());
		return (int) ((System.currentTimeMillis() - since) / DAY);
	}

	Integer getEventCount() {
		return prefs.getInt(PREFIX + "event_count", 0);
	}

	/**
	 * Runs (since install) at the last tracked event.
	 */
	Integer getEventRuns() {
		return prefs.getInt(PREFIX + "event_runs", 0);
	}

	/**
	 * Days (since install) at the last tracked event.
	 */
	Integer getEventDays() {
		return prefs.getInt(PREFIX + "event_days", 0);
	}

	/**
	 * True when events were tracked and the app was updated since the last one.
	 */
	boolean isAppUpdatedWithEvents() {
		return getEventCount() > 0 && isNewer(appVersion(), prefs.getString(PREFIX + "event_version", null));
	}

	/**
	 * True when event campaigns were already offered in this app version.
	 */
	boolean isEventShowedInCurrentAppRevision() {
		return appVersion().equals(prefs.getString(PREFIX + "event_shown_version", null));
	}

	/**
	 * Too few runs or days since the last event: the event campaign waits for a later run.
	 */
	void deferEvent() {
		log("event deferred");
	}

	boolean isRunsMatched(int campaignId) {
		return inSet("runs_matched", campaignId);
	}

	void markRunsMatched(int campaignId) {
		putInSet("runs_matched", campaignId, true);
	}

	/**
	 * Replaces the event campaigns on offer; a non-empty list marks them offered in this app
	 * version.
	 */
	synchronized void updateEventList(ArrayList<CampainHolder> events) {
		eventList = events;
		if (!events.isEmpty()) prefs.edit().putString(PREFIX + "event_shown_version", appVersion()).apply();
	}

	/**
	 * Called once campaign data and service info are loaded. The first time, the server's history
	 * for this device (days and runs from before a reinstall) is taken over where it is larger.
	 */
	void onDataLoaded() {
		if (prefs.getBoolean(PREFIX + "history", false)) return;
		int[] history = new int[3];
		handler.fetchHistory(history);
		if (history[0] == 1) {
			long installTime = Math.min(prefs.getLong(PREFIX + "install_time", System.currentTimeMillis()),
					System.currentTimeMillis() - history[1] * DAY);
			prefs.edit().putBoolean(PREFIX + "history", true).putLong(PREFIX + "install_time", installTime)
					.putInt(PREFIX + "runs", Math.max(getRuns(false), history[2])).apply();
		}
	}

	/**
	 * Counts this run. An app version newer than the stored one starts the since-update counts
	 * over.
	 */
	synchronized void updateState() {
		String version = appVersion();
		int updateRuns = getRuns(true);
		SharedPreferences.Editor edit = prefs.edit();
		if (isNewer(version, prefs.getString(PREFIX + "version", null))) {
			edit.putString(PREFIX + "version", version).putLong(PREFIX + "update_time", System.currentTimeMillis());
			updateRuns = 0;
		}
		edit.putInt(PREFIX + "runs", getRuns(false) + 1).putInt(PREFIX + "update_runs", updateRuns + 1).apply();
	}

	synchronized JSONArray getCampaignData() {
		return campaignData;
	}

	synchronized void setCampaignData(JSONArray data) {
		campaignData = data;
	}

	/**
	 * Sdk keys of the listed apps ({"promotion_app_sdk_key", "packageName"}) installed on this
	 * device.
	 */
	synchronized ArrayList<String> getInstalledSdkKeys() {
		ArrayList<String> keys = new ArrayList<String>();
		for (int i = 0; i < installedList.length(); i++) {
			JSONObject app = installedList.optJSONObject(i);
			if (app != null && serviceState.isAppInstalled(app.optString("packageName"))) {
				keys.add(app.optString("promotion_app_sdk_key"));
			}
		}
		return keys;
	}

	synchronized void setInstalledList(JSONArray list) {
		installedList = list;
	}

	synchronized JSONArray getPromotionList() {
		return promotionList;
	}

	synchronized void setPromotionList(JSONArray list) {
		promotionList = list;
	}

	/**
	 * Landscape (portrait) is supported when some activity of the app, other than the message
	 * screen, is not locked to portrait (landscape).
	 */
	OrientationInfo getOrientationInfo() {
		boolean landscape = false;
		boolean portrait = false;
		try {
			ActivityInfo[] activities = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
			for (ActivityInfo a : activities) {
				if (a.name.equals(AppMessagesActivity.class.getName())) continue;
				switch (a.screenOrientation) {
					case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
						portrait = true;
						break;
					case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
					case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
						landscape = true;
						break;
					default:
						portrait = true;
						landscape = true;
				}
			}
		} catch (Exception e) {
			portrait = true;
			landscape = true;
		}
		return new OrientationInfo(config.apiKey, landscape, portrait);
	}

	/**
	 * Starts AppMessagesActivity over the resumed activity on the main thread, then runs shown.
	 * With no activity resumed, the message waits for the next onResume.
	 */
	void showMessage(final Intent intent, final Runnable shown) {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (resumedActivity == null) {
					pendingIntent = intent;
					pendingShown = shown;
					return;
				}
				intent.setClass(resumedActivity, AppMessagesActivity.class);
				resumedActivity.startActivity(intent);
				shown.run();
			}
		});
	}

	/**
	 * A request for the given action, from this app and device, signed with the api secret.
	 */
	JSONObject createRequest(String action) {
		JSONObject json = new JSONObject();
		try {
			String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			long timestamp = System.currentTimeMillis() / 1000;
			json.put("action", action);
			json.put("sdk_key", config.apiKey);
			json.put("device_id", deviceId);
			json.put("app_version", appVersion());
			json.put("language", serviceState.getLanguage());
			json.put("debug", config.debug ? 1 : 0);
			json.put("timestamp", timestamp);
			byte[] digest = MessageDigest.getInstance("SHA-1")
					.digest((action + config.apiKey + deviceId + timestamp + config.apiSecret).getBytes("UTF-8"));
			StringBuilder sign = new StringBuilder();
			for (byte b : digest) sign.append(String.format("%02x", b));
			json.put("sign", sign.toString());
		} catch (Exception e) {
			logError(e.toString());
		}
		return json;
	}
}
