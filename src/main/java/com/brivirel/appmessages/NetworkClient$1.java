package com.brivirel.appmessages;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Background request for "get_adjust_url". Campaign and ads type are URL-encoded as UTF-8 before
 * going into the JSON. Any failure, including out of memory, is only logged.
 */
final class NetworkClient$1 extends Thread{
	final AppMessages owner;
	final String sdkKey;
	final String campaign;
	final String adsType;

	NetworkClient$1(AppMessages owner, String sdkKey,
			String campaign, String adsType) {
		this.owner = owner;
		this.sdkKey = sdkKey;
		this.campaign = campaign;
		this.adsType = adsType;
	}

	public void run() {
		try {
			JSONObject json = this.owner.createRequest("get_adjust_url");

			json.put("promotion_app_sdk_key", this.sdkKey);
			json.put("adjustCampaign", URLEncoder.encode(this.campaign, "UTF-8"));
			json.put("adjustAdsType",
					URLEncoder.encode(this.adsType, "UTF-8"));

			String str = NetworkClient.request(this.owner, json.toString());
			json = new JSONObject(str);
			// The response is processed only when error is 0.
			if (json.getInt("error") == 0) {
				str = json.getString("data");
				NetworkClient.processResponse(this.owner, str, false);
			}
		} catch (OutOfMemoryError e) {
			System.gc();
			this.owner.logError(e.toString());
		} catch (Exception e) {
			this.owner.logError(e.toString());
		}
	}
}
