package com.brivirel.appmessages;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Talks to the campaigns server: JSON requests posted to its address, and the get_adjust_url
 * requests of the attribution callback and of cross-promo clicks.
 */
public final class NetworkClient {
	/**
	 * The campaigns server. The system property "appmessages.server" points runs and tests at
	 * another one, e.g. the stand-in at http://127.0.0.1:8080/.
	 */
	static final String DEFAULT_SERVER = "https://api.appmessages.example/";
	private static final String CAMPAIGN_KEY = "appmessages_attribution_campaign";

	private NetworkClient() {
	}

	static String serverUrl() {
		return System.getProperty("appmessages.server", DEFAULT_SERVER);
	}

	/**
	 * Sends the request and returns the server's answer, logging both.
	 */
	static String post(AppMessages host, String data) throws IOException {
		host.log("post: " + data);
		String resp = request(host, data);
		host.log("response: " + resp);
		return resp;
	}

	/**
	 * POSTs the JSON request to the server and returns the body of its answer.
	 */
	static String request(AppMessages host, String data) throws IOException {
		HttpURLConnection con = (HttpURLConnection) new URL(serverUrl()).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = con.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			return readAll(con.getInputStream());
		} finally {
			con.disconnect();
		}
	}

	private static String readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * Acts on the adjust URL: follows it in the background (the tracker records the click). The
	 * request thread passes open = false.
	 */
	static void processResponse(AppMessages owner, String url, boolean open) throws IOException {
		owner.log("adjust url: " + url);
		HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
		try {
			con.setConnectTimeout(10000);
			con.setReadTimeout(20000);
			owner.log("adjust url answered " + con.getResponseCode());
		} finally {
			con.disconnect();
		}
	}

	/**
	 * The attribution callback: keeps the campaign for later cross-promo reports and asks the
	 * server for this app's adjust URL for it.
	 */
	public static void init(Context context, String campaign) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(CAMPAIGN_KEY, campaign).apply();
		AppMessages owner = AppMessages.getInstance();
		if (owner != null) {
			requestAdjustUrl(owner, owner.getOrientationInfo().sdkKey, campaign, PromoSource.ADJUST.toString());
		}
	}

	/**
	 * A cross-promo click: asks the server for the promoted app's adjust URL under the app's
	 * attribution campaign.
	 */
	public static void reportCrossPromo(String sdkKey, PromoSource source) {
		AppMessages owner = AppMessages.getInstance();
		if (owner != null) {
			String campaign = owner.prefs.getString(CAMPAIGN_KEY, "Organic");
			requestAdjustUrl(owner, sdkKey, campaign, source.toString());
		}
	}

	/**
	 * Background request for "get_adjust_url". Campaign and ads type are URL-encoded as UTF-8
	 * before going into the JSON. Any failure, including out of memory, is only logged.
	 */
	private static void requestAdjustUrl(final AppMessages owner, final String sdkKey,
			final String campaign, final String adsType) {
		new Thread() {
			public void run() {
				try {
					JSONObject json = owner.createRequest("get_adjust_url");

					json.put("promotion_app_sdk_key", sdkKey);
					json.put("adjustCampaign", URLEncoder.encode(campaign, "UTF-8"));
					json.put("adjustAdsType",
							URLEncoder.encode(adsType, "UTF-8"));

					String str = NetworkClient.request(owner, json.toString());
					json = new JSONObject(str);
					// The response is processed only when error is 0.
					if (json.getInt("error") == 0) {
						str = json.getString("data");
						NetworkClient.processResponse(owner, str, false);
					}
				} catch (OutOfMemoryError e) {
					System.gc();
					owner.logError(e.toString());
				} catch (Exception e) {
					owner.logError(e.toString());
				}
			}
		}.start();
	}
}
