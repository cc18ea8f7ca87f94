/*
 * Loads and shows in-app campaigns, and reports impressions, clicks and promoted-app downloads to
 * the server. An app-start message starts a background load that fetches campaign data and service
 * info in parallel, reports any promoted app found installed, then picks and shows at most one
 * campaign. The other message codes queue report tasks on a single worker thread, where each task
 * retries until its send succeeds. Counters and fetched lists live on the host, which these
 * methods read and update. When a campaign's message is shown, the show callback posts an
 * impression message back to this handler, so campaign display and impression reporting travel the
 * same message path.
 */
package com.brivirel.appmessages;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * handleMessage runs on the looper given to the constructor, but the loads and reports it starts
 * run on other threads, so the fields below are reached from several threads.
 */
class CampaignHandler extends Handler {
	AppMessages host;

	/**
	 * With one thread, reports run one at a time in submission order, and a report that keeps
	 * retrying holds back every report queued after it.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * True while a load thread is running; it is read and set under its own lock, and the load
	 * thread clears it once loadCampaigns returns.
	 */
	final AtomicBoolean appStartGuard = new AtomicBoolean(false); 
	
	public CampaignHandler(Looper looper, AppMessages host) {
		super(looper);
		this.host = host;
	}
	
	// Handler
	@Override
    public void handleMessage(Message msg) {
    	host.log("Message: " + msg.what);
    	
    	// Captured once, so the report runnables below poll this same object for the connection
    	// state.
    	final ServiceState serviceState = host.getServiceState();
    	// Kept in a final local because the runnables read its values after handleMessage has
    	// returned.
    	final Bundle data = msg.getData();
    	try {
    		switch (msg.what) {
		    	case 1: // app start
		    		// When the service is not connected or start is not allowed, the message is
		    		// dropped and nothing retries it.
		    		if (serviceState.isConnected() && host.isStartAllowed()) {
		    			boolean isStarted = false;
		    			
		    			// Test and set happen under one lock, so when two app-start messages
		    			// arrive close together, only one of them starts a load.
		    			synchronized(appStartGuard) {
		    				if (!appStartGuard.get()) {
		    					appStartGuard.set(true);
		    					isStarted = true;
		    				}
		    			}
		    			
		    			if (isStarted) {
		    				host.log("MSG_APP_START PASSED!");
			    			// The load waits up to 21 seconds on network fetches and up to 60
			    			// seconds on images, so it runs on its own thread rather than the
			    			// looper thread.
			    			Thread t = new Thread(new Runnable() {
								@Override
								public void run() {							
									loadCampaigns();
									synchronized(appStartGuard) {
										appStartGuard.set(false);
									}
								}
							});
			    			t.start();
		    			} else {
		    				host.log("MSG_APP_START DECLINE!");
		    			}
		    		}
					break;
		    	case 2: // impression
		    		// The loop checks serviceState until it is connected, waits 180 ms after each
		    		// failed send, and stops only on a successful send or an interrupt during that
		    		// sleep.
		    		executor.execute(new Runnable() {
						@Override
						public void run() {
							// waits until the service is connected
							while (true) {
								if (serviceState.isConnected()) {
									// These parcelables are the ones put into the message by the
									// show callback in showCampaign.
									CampainHolder holder = data.getParcelable("CampainHolder");
									CampainMessage message = data.getParcelable("CampainMessage");
									
									if (!sendImpression(holder.id, message.id)) {
										try {
											Thread.sleep(180);
										} catch (InterruptedException e) {
											break;
										}
									} else {
										break;
									}
								}
							}
						}
					});
		    		break;
		    	case 3: // click
		    		executor.execute(new Runnable() {
		    			@Override
						public void run() {
		    				while (true) {
								if (serviceState.isConnected()) {
									CampainHolder holder = data.getParcelable("CampainHolder");
									CampainMessage message = data.getParcelable("CampainMessage");
									
									if (!sendClick(holder.id, message.id, holder.sdkKey)) {
										try {
											Thread.sleep(180);
										} catch (InterruptedException e) {
											break;
										}
									} else {
										break;
									}
								}
							}
		    			}
		    		});
		    		break;
		    	case 4: // promo download
		    		executor.execute(new Runnable() {
		    			@Override
						public void run() {
		    				while (true) {
								if (serviceState.isConnected()) {
									// These keys match the ones loadCampaigns writes when it
									// builds the download message.
									int campaignId = data.getInt("compaignID");
									int instanceId = data.getInt("instanceID");
									String sdkKey = data.getString("promotion_app_sdk_key");
									String promoList = data.getString("promoList");
									
									if (!sendDownload(campaignId, instanceId, sdkKey, promoList)) {
										try {
											// A failed download report waits 180 * 1000 ms, which
											// is three minutes, before the next attempt.
											Thread.sleep(180 * 1000);
										} catch (InterruptedException e) {
											break;
										}
									} else {
										break;
									}
								}
							}
		    			}
		    		});
		    		break;
		    	default:
		    		// Any other code goes to the base Handler.
		    		super.handleMessage(msg);
		    		break;
	    	
    		}
    	} catch (Exception e) {
			// Only exceptions thrown on the looper thread reach this log; exceptions thrown inside
			// the runnables are not caught here.
			host.log(e.toString());
		}
    }

	/**
	 * Changing a Calendar's time zone does not move its instant, so the value returned equals
	 * System.currentTimeMillis() taken a moment earlier.
	 */
	public Long getGmtTimeMillis() {
		Long currentTime = System.currentTimeMillis();

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(currentTime);

		calendar.setTimeZone(TimeZone.getTimeZone("GMT+0"));

		return calendar.getTimeInMillis();
	}
	
	/**
	 * Linear scan of the shown-campaign list, whose ids are stored as strings and parsed for
	 * comparison. An entry that raises JSONException is logged and skipped.
	 */
	public boolean isIdInList(int campaignId) {
		boolean isIdInList = false;
		JSONArray shown = host.getShownCampaigns();
		for (int i = 0; i < shown.length(); i++) {
			try {
				JSONObject entry = shown.getJSONObject(i);

				int id = Integer.parseInt(entry.getString("id"));
				if (id == campaignId) {
					isIdInList = true;
					break;
				}
			} catch (JSONException e) {
				host.log(e.toString());
			}
		}
		return isIdInList;
	}
	
	/**
	 * Filters the campaigns, sorts the survivors into once, every and ongoing buckets, and returns
	 * a random member of the first bucket that is not empty, in that order, or null. Ids listed in
	 * ids are excluded. Along the way it may reset counters, mark campaigns as run-matched, defer
	 * events, raise minRuns and update the event list.
	 */
	public CampainHolder pickCampaign(ArrayList<CampainHolder> campains, ArrayList<Integer> ids) {
		ArrayList<CampainHolder> onceCampaigns = new ArrayList<CampainHolder>();
		ArrayList<CampainHolder> everyCampaigns = new ArrayList<CampainHolder>();
		ArrayList<CampainHolder> ongoingCampaigns = new ArrayList<CampainHolder>();
		
		ArrayList<CampainHolder> eventCampaigns = new ArrayList<CampainHolder>();
		
		for (CampainHolder c : campains) {
			// A null ids list excludes nothing.
			if (ids != null && ids.contains(c.id)) continue;
			
			if (c.campaignType == CampaignType.CROSS_PROMO) {
				if (c.hasPromotedPackage()) {
					// A cross-promo campaign that names a package stays in only when
					// isAppInstalled returns true for that package.
					if (!host.getServiceState().isAppInstalled(c.promotedPackage)) {
						continue;
					}
				}
			}
			
			// Start and end are stored in seconds and compared in milliseconds, and both ends are
			// exclusive. For example, a start of 1000 becomes 1,000,000 ms and must be strictly
			// before now.
			long start = c.startTime * 1000;
			if(start >= getGmtTimeMillis()) {
				continue;
			}
			
			long end = c.endTime * 1000;
			if (end <= getGmtTimeMillis()) {
				continue;
			}
			
			// The flag chooses which counters getRuns and getDays return for this campaign in the
			// checks below.
			boolean sdkUpdates = false;
			if (c.eachUpdate == 1) {
				sdkUpdates = true;
				if (host.shouldResetOnUpdate(c.id)) {
					host.resetOnUpdate(c.id);
				}
			}
			
			
			if (c.campaignType == CampaignType.RATE && host.isRateShown()) {
				continue;
			}
			
			// minRuns holds the "runs" threshold. Raising 0 to 1 means at least one run is
			// always needed.
			if (c.minRuns == 0) {
				c.minRuns = 1;
			}
						
			// CV_EVENT has no case in the switch below, so event campaigns only ever reach
			// eventCampaigns, never the returned pick.
			if (c.type == VisibilityType.CV_EVENT) {
				host.log("event campaint runs:" + c.eventNum);
				// An event campaign already in the shown list is skipped.
				if (isIdInList(c.id)) {
					continue;
				}
				
				
				if (!host.isAppUpdatedWithEvents()) {
					// With eventNum 5, an event count of 3 adds the campaign and a count of 6 does
					// not; either way the campaign goes no further.
					if (host.getEventCount().intValue() <= c.eventNum) {
						host.log("compains_event.add(compain);");
						eventCampaigns.add(c);
					}
					continue;
					
				} else {
					host.log("isAppUpdatedWithEvents=true");
					if (host.isEventShowedInCurrentAppRevision()) {
						host.log("isEventShowedInCurrentAppRevision=true");
						continue;
					} else {
						// The event is deferred unless both the runs and the days since the event
						// counters reach 3. For example, 10 runs against 8 event runs differ by 2,
						// so deferEvent is called. Neither branch skips the campaign here.
						if (host.getRuns(false).intValue() - host.getEventRuns().intValue() < 3 || 
							host.getDays(false) - host.getEventDays().intValue() < 3) {
							host.deferEvent();
						} else {
							eventCampaigns.add(c);
						}
					}
				}
			}
			
			// While runs and days both stay within the minimums, the campaign is marked as
			// matched. Once either passes its minimum, the campaign stays only if it was marked
			// earlier. For example, with minRuns 5, reaching run 5 marks it, and at run 6 it
			// survives only because of that mark.
			if (c.matchRunsExactly == 1) {
				if (host.getRuns(sdkUpdates).intValue() > c.minRuns || 
					host.getDays(sdkUpdates) > c.minDays) {
					if (!host.isRunsMatched(c.id)) {
						continue;
					}
				} else {
					host.markRunsMatched(c.id);
				}
			}
			
			// Eligible only once days >= minDays and runs >= minRuns.
			if (c.minDays > host.getDays(sdkUpdates) || 
				c.minRuns > host.getRuns(sdkUpdates).intValue()) {
					continue;
			}
					
			switch (c.type) {
				case CV_ONETIME:
					if (!isIdInList(c.id)) {
						onceCampaigns.add(c);
					}
					break;
				case CV_ONGOING:
					ongoingCampaigns.add(c);
					break;
				case CV_EVERY:
					// Shown on runs that are multiples of everyRuns. With 3, that is runs 3, 6,
					// 9 and so on.
					if (host.getRuns(sdkUpdates).intValue() % c.everyRuns == 0) {
						everyCampaigns.add(c);
					}
					break;
			}
		}
		
		host.log("updateEventList");
		// Called on every pick, even when the event list is empty.
		host.updateEventList(eventCampaigns);
		
		Random random = new Random(System.currentTimeMillis());
		
		// Once campaigns take priority over every-N-runs campaigns, which take priority over
		// ongoing ones.
		if (onceCampaigns.size() > 0) {
			return onceCampaigns.get(random.nextInt(onceCampaigns.size()));
		}
		
		if (everyCampaigns.size() > 0) {
			return everyCampaigns.get(random.nextInt(everyCampaigns.size()));
		}
		
		if (ongoingCampaigns.size() > 0) {
			return ongoingCampaigns.get(random.nextInt(ongoingCampaigns.size()));
		}
		
		return null;
	}
	
	
	/**
	 * Returns a random message in the device language, otherwise a random message with language
	 * code "en", otherwise null.
	 */
	public CampainMessage pickMessage(CampainHolder campain) {
		ArrayList<CampainMessage> messages = new ArrayList<CampainMessage>();
		ArrayList<CampainMessage> englishMessages = new ArrayList<CampainMessage>();
		String language = host.getServiceState().getLanguage();
		
		for (CampainMessage m : campain.messages) {
			if (m.languageCode.equals(language)) {
				messages.add(m);
			} else if ("en".equals(m.languageCode)) {
				englishMessages.add(m);
			}
		}
		
		Random random = new Random(System.currentTimeMillis());
		
		if (messages.size() > 0) {
			return messages.get(random.nextInt(messages.size()));
		}
		
		if (englishMessages.size() > 0) {
			return englishMessages.get(random.nextInt(englishMessages.size()));
		}
		
		return null;
	}
	
	/**
	 * The two fetches must both finish without failure before anything else happens. The method
	 * then refreshes host state, reports installed promotions one at a time, checks orientation,
	 * parses the campaigns and tries them until one is shown.
	 */
	final void loadCampaigns() {
		final AtomicBoolean failed = new AtomicBoolean(false);
		boolean allDone = false;
		
		// Both fetch tasks share the failed flag, so a failure in either one stops the load.
		ExecutorService fetchExecutor = Executors.newFixedThreadPool(2);
		
		fetchExecutor.submit(new Runnable(){
			@Override
			public void run() {
				fetchData(failed);
			}
		});
		
		fetchExecutor.submit(new Runnable(){
			@Override
			public void run() {
				fetchServiceInfo(failed);
			}
		});
		
		try {
			host.log("pool start");
			// shutdown lets the two submitted tasks finish, and awaitTermination waits at most 7 *
			// 3000 = 21,000 ms for them. After a timeout the tasks keep running, but this load
			// stops.
			fetchExecutor.shutdown();
			
			if (fetchExecutor.awaitTermination(7 * 3000, TimeUnit.MILLISECONDS) && !failed.get()) {
				allDone = true;
			}
			host.log("pool end");
			
		} catch (InterruptedException e) {
			allDone = false;
		}
		
		host.log("allDone: " + allDone);
		
		// A fetch failure, a timeout or an interrupt ends the load here, before onDataLoaded and
		// updateState.
		if (!allDone) return;
		
		host.onDataLoaded();
		host.updateState();
		
		JSONArray campaignData = host.getCampaignData();
		if (campaignData.length() == 0) return;
		
		
		// The installed-key snapshot is taken once, before the loop, while the promotion list is
		// read again through getPromotionList on every pass.
		final ArrayList<String> sdkKeyInstalledList = host.getInstalledSdkKeys();
		
		while (true) {
			JSONArray promotionList = host.getPromotionList();
			String installedKey = "";
			
			int idx = -1;
			// Finds the first promotion whose key is installed; entries that raise JSONException
			// are ignored.
			for (int i = 0; i < promotionList.length(); i++) {
				try {
					installedKey = promotionList.getJSONObject(i).getString("promotion_app_sdk_key");
					if (sdkKeyInstalledList.contains(installedKey)) {
						idx = i;
						break;
					}
				
				} catch (JSONException e) {
					
				}
			}
			
			// a promoted app got installed: report the download and drop it from the promotion list
			if (idx >= 0) {
				// Entries with the matched key go into one download message, with the last such
				// entry's ids kept, and every other entry goes into the remaining list. That list
				// is stored on the host and sent with the report, and the next pass reads it
				// again.
				JSONArray remainingPromotions = new JSONArray();
				
				Message msg = new Message();
				msg.what = 4;
				
				for (int i = 0; i < promotionList.length(); i++) {
					try {
						if (installedKey.equals(promotionList.getJSONObject(i).getString("promotion_app_sdk_key"))) {
							msg.getData().putInt("compaignID", promotionList.getJSONObject(i).getInt("compaignID"));
							msg.getData().putInt("instanceID", promotionList.getJSONObject(i).getInt("instanceID"));
							msg.getData().putString("promotion_app_sdk_key", promotionList.getJSONObject(i).getString("promotion_app_sdk_key"));
						} else {
							remainingPromotions.put(promotionList.getJSONObject(i));
						}
					} catch (JSONException e) {
						continue;
					}
				}
				
				msg.getData().putString("promoList", remainingPromotions.toString());
				
				// Posting from this load thread queues code 4 on the looper, which then hands the
				// download report to the report executor.
				this.sendMessage(msg);
				host.setPromotionList(remainingPromotions);
				continue;
			}
		
			host.log("Cheack orientation");
			
			final OrientationInfo oi = host.getOrientationInfo();
			int orientation = host.getServiceState().getOrientation();
			
			// When the current orientation is not supported, the load ends without showing
			// anything.
			if (orientation == Configuration.ORIENTATION_LANDSCAPE && !oi.supportsLandscape()) 
				return;
			if (orientation == Configuration.ORIENTATION_PORTRAIT && !oi.supportsPortrait()) 
				return;
			
			host.log("Cheack orientation ok");
			
			
			// A campaign entry that raises JSONException while parsing is logged and left out.
			ArrayList<CampainHolder> campaigns = new ArrayList<CampainHolder>();
	
			for (int i = 0; i < campaignData.length(); i++) {
				try {
					JSONObject jo = campaignData.getJSONObject(i);
	
					CampainHolder campaign = new CampainHolder();
					campaign.id = jo.getInt("id");
	
					campaign.minDays = jo.getInt("days");
					campaign.minRuns = jo.getInt("runs");
					campaign.startTime = jo.getLong("date_start");
					campaign.endTime = jo.getLong("date_end");
	
					campaign.sdkKey = jo.getString("promotion_app_sdk_key");
	
					String val = jo.getString("visibility");
					// A visibility value that starts with the CV_EVERY name carries the run
					// interval after that name; for example, the name followed by 3 gives
					// everyRuns 3 and type CV_EVERY.
					if (val != null && val.startsWith(VisibilityType.CV_EVERY.toString())) {
						campaign.everyRuns = Integer.parseInt(val.substring(VisibilityType.CV_EVERY.toString().length()));
						campaign.type = VisibilityType.CV_EVERY;
					} else {
						campaign.type = VisibilityType.fromString(val);
						
						if (campaign.type == VisibilityType.CV_EVENT) {
							campaign.eventNum = jo.getInt("event_num");
						}
					}
					campaign.campaignType = CampaignType.fromString(jo.getString("campaign_type"));
					if (campaign.campaignType == CampaignType.CROSS_PROMO) {
						// optString gives an empty string when packageName is absent.
						campaign.promotedPackage = jo.optString("packageName");
					}
					
					campaign.displayMode = DisplayMode.fromString(jo.optString("mode"));
					campaign.feedbackType = SortOrder.fromString(jo.optString("sort"));					
					// When defaultStarsCount is absent, 5 is used.
					campaign.defaultStars = jo.optInt("defaultStarsCount", 5);
					
					campaign.orientationPortrait = jo.getInt("orientation_portrait");
					campaign.orientationLandscape = jo.getInt("orientation_landscape");
	
					campaign.matchRunsExactly = jo.getInt("match_runs_exactly");
					campaign.eachUpdate = jo.getInt("each_update");
					
					JSONArray messages = jo.getJSONArray("instances");
					for (int j = 0; j < messages.length(); j++) {
						JSONObject jObj = messages.getJSONObject(j);
						CampainMessage message = new CampainMessage();
						message.id = jObj.getInt("id");
						message.title = jObj.getString("title");
						message.message = jObj.getString("text");
						message.cancelText = jObj.getString("close_button_label");
						message.actionText = jObj.getString("action_button_label");
						message.languageCode = jObj.getString("language_code");
						message.url = jObj.getString("campaign_right_button_url");	
	
						if (jObj.optJSONObject("PORTRAIT") != null || 
								jObj.optJSONObject("LANDSCAPE") != null) {
							// image messages are skipped when images are disabled
							if (!AppMessages.imagesEnabled) { 
								continue;
							}
							
							if (jObj.optJSONObject("PORTRAIT") != null) {				
								CampainImageHolder cih = new CampainImageHolder();
								cih.orientation = jObj.getJSONObject("PORTRAIT").getString("orientation");
								cih.mimeType = jObj.getJSONObject("PORTRAIT").getString("mime_type");
								cih.imageUrl = jObj.getJSONObject("PORTRAIT").getString("image_url");
								message.portraitImage = cih;
							}
							
							if (jObj.optJSONObject("LANDSCAPE") != null) {
								CampainImageHolder cih = new CampainImageHolder();
								cih.orientation = jObj.getJSONObject("LANDSCAPE").getString("orientation");
								cih.mimeType = jObj.getJSONObject("LANDSCAPE").getString("mime_type");										
								cih.imageUrl = jObj.getJSONObject("LANDSCAPE").getString("image_url");
								message.landscapeImage = cih;
							}
							
							message.isImage = true;
						}
						campaign.messages.add(message);
					}
					
					campaigns.add(campaign);
	
				} catch (JSONException e) {
					host.log(e.toString());
				}
			}
			
			host.log("AppRuns: " + host.getRuns(false) + ", Days: " + host.getDays(false));
			ArrayList<Integer> ids = new ArrayList<Integer>();
			CampainHolder campaign = null;
			
			// Tries campaigns until one is shown, adding each rejected id to ids. Every retry runs
			// pickCampaign again, along with its side effects.
			while ((campaign = pickCampaign(campaigns, ids)) != null) {
				if (!showCampaign(campaign)) {
					ids.add(campaign.id);
					continue;
				} else {
					break;
				}
			}
			
 			// Leaves the outer loop after a single picking round.
 			break;
		} 
	}
		
	
	/**
	 * Returns true once a message is picked and passes the image check, even if its image then
	 * fails to load and nothing is shown. Returns false when the sdk key check fails, no message
	 * matches, or the image check fails.
	 */
	private boolean showCampaign(final CampainHolder campain) {
		boolean success = false;
		
		final ArrayList<String> sdkKeyInstalledList = host.getInstalledSdkKeys();
		final OrientationInfo oi = host.getOrientationInfo();
		
		int orientation = 0;
		// campaigns of this app always pass, promotions only for apps that are not installed
		if (campain.sdkKey.equals(oi.sdkKey) || !sdkKeyInstalledList.contains(campain.sdkKey)) {
				host.log("bestCompain getBestInstance");
				final CampainMessage message = pickMessage(campain);
				
				if (message == null) {
					host.log("message == nul");
				} else {
					// an image message needs an image for each orientation the app supports exclusively
					if (message.isImage
							&& !((!oi.supportsLandscape() || message.landscapeImage != null || oi.supportsPortrait())
								&& (!oi.supportsPortrait() || message.portraitImage != null || oi.supportsLandscape()))) {
						return false;
					}
					
					final AtomicBoolean imageLoadFailed = new AtomicBoolean(false);
					host.log("message.isImage: " + message.isImage);
					
					// Chooses one image to load. Landscape is chosen when it exists, is supported,
					// and the device is in landscape or there is no portrait image; otherwise
					// portrait is chosen under the mirror conditions. counter records which one
					// was chosen.
					if (message.isImage) {
						ExecutorService imageExecutor = Executors.newFixedThreadPool(2);
						int counter = 0;
						
						if (imageLoadFailed.get() == false) {
							if (message.landscapeImage == null && message.portraitImage == null) {
								imageLoadFailed.set(true);
							} else {
								orientation = host.getServiceState().getOrientation();
								if (message.landscapeImage != null && oi.supportsLandscape() && (orientation == Configuration.ORIENTATION_LANDSCAPE || message.portraitImage == null)) {
									counter = 1;
									message.isPortrait = false;
									imageExecutor.execute(new Runnable() {
										@Override
										public void run() {
											Long ts = System.currentTimeMillis();
											if (!ImageCache.getInstance().loadImage(message.landscapeImage.imageUrl)) imageLoadFailed.set(true);
											host.log("image time 1: " + (System.currentTimeMillis() - ts));
										}
									});
								} else if (message.portraitImage != null && oi.supportsPortrait() && (orientation == Configuration.ORIENTATION_PORTRAIT || message.landscapeImage == null)) {
									counter = 2;
									message.isPortrait = true;
									imageExecutor.execute(new Runnable() {
										@Override
										public void run() {
											Long ts = System.currentTimeMillis();
											if (!ImageCache.getInstance().loadImage(message.portraitImage.imageUrl)) imageLoadFailed.set(true);
											host.log("image time 1: " + (System.currentTimeMillis() - ts));
										}
									});
								}
							}
						}
						
						try {
							imageExecutor.shutdown();
							// Waits up to 60 seconds. A timeout, or a counter of 0 meaning no
							// image was chosen, marks the load as failed, while an interrupt
							// leaves the flag as it was.
							if (!imageExecutor.awaitTermination(60 * 1000, TimeUnit.MILLISECONDS) || counter == 0) {
								imageLoadFailed.set(true);
							}
						} catch (InterruptedException e1) {
						}
					}
					host.log("new Intent();");
					final Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
					
					intent.putExtra("CampainHolder", campain);
					intent.putExtra("CampainMessage", message);
					
					if (!imageLoadFailed.get()) {
						host.log("show message");
						// The callback records the campaign as shown, sets the rate flag for RATE
						// campaigns, and posts an impression message with code 2.
						host.showMessage(intent, new Runnable() {
							@Override
							public void run() {
								host.onCampaignShown(campain.id);
								
								if (campain.campaignType == CampaignType.RATE) {
									host.setRateShown();
								}
								
								Message msg = new Message();
								msg.what = 2;
								Bundle data = msg.getData();
								
								data.putParcelable("CampainHolder", campain);
								data.putParcelable("CampainMessage", message);
								
								sendMessage(msg);
							}
						});
					}
					success = true;
				}
		}	
		return success;
	}
	
	/**
	 * Writes into a caller array of at least three slots. history[0] is set last, so 1 there means
	 * days and runs were both written; on any error the array is only logged about, never changed.
	 */
	public void fetchHistory(int[] history) {
		try {
			String resp = NetworkClient.post(host, host.createRequest("get_history").toString());
			JSONObject jo = new JSONObject(resp);
			if (jo.getInt("error") != 0) {
				throw new JSONException("error = " + jo.getInt("error") + ", data: " + resp);
			}
			// history[0]: loaded flag, history[1]: days, history[2]: runs
			history[1] = (Integer) jo.getJSONObject("data").get("days");
			history[2] = (Integer) jo.getJSONObject("data").get("runs");
			history[0] = 1;
		} catch (Exception e) {
			host.log(e.toString());
		}
	}
	
	/**
	 * Always returns an empty object; the results travel through the host setters and the failed
	 * flag.
	 */
	public JSONObject fetchServiceInfo(final AtomicBoolean failed) {
		try {
			String resp = NetworkClient.post(host, host.createRequest("get_service_info").toString());
			JSONObject jo = new JSONObject(resp);
			if (jo.getInt("error") == 0) {
				host.setInstalledList(jo.getJSONArray("installed_list"));
				host.setPromotionList(jo.getJSONArray("promotion_list"));
			} else throw new JSONException("error = " + jo.getInt("error") + ", data: " + resp);
		} catch (Exception e) {
			host.log(e.toString());
			failed.set(true);
		}
		
		return new JSONObject();
	}
	
	public JSONObject fetchData(final AtomicBoolean failed) {
		try {
			String resp = NetworkClient.post(host, host.createRequest("get_data").toString());
			JSONObject jo = new JSONObject(resp);
			if (jo.getInt("error") == 0) {
				try {
					// A response without a data array stores an empty campaign list instead of
					// counting as a failure.
					host.setCampaignData(jo.getJSONArray("data"));
				} catch (JSONException e) { 
					host.setCampaignData(new JSONArray());
				}
			} else throw new JSONException("error = " + jo.getInt("error") + ", data: " + resp);
		} catch (Exception e) {
			host.log(e.toString());
			failed.set(true);
		}
				
		return new JSONObject();
	}
	
	
	/**
	 * True only when the response parses and its error code is 0.
	 */
	public boolean sendImpression(int campaignId, int instanceId) {
		boolean result = false;
		JSONObject data = host.createRequest("add_impression");
		try {
			data.put("compaignID", campaignId);
			data.put("instanceID", instanceId);
			
			String resp = NetworkClient.post(host, data.toString());
			JSONObject jo = new JSONObject(resp);
			result = (jo.getInt("error") == 0);
			
		} catch (Exception e) {
			host.log(e.toString());
		}
		return result;
	}
	
	
	/**
	 * Starts true, but a nonzero error code or any exception turns the result false;
	 * storePromotion is always sent as 1.
	 */
	public boolean sendClick(int campaignId, int instanceId, String appKey) {
		boolean result = true;
		JSONObject data = host.createRequest("add_click");
		try {
			data.put("compaignID", campaignId);
			data.put("instanceID", instanceId);
			data.put("promotion_app_sdk_key", appKey);
			data.put("storePromotion", 1);
			
			String resp = NetworkClient.post(host, data.toString());
			JSONObject jo = new JSONObject(resp);
			if (jo.getInt("error") != 0) {
				result = false;
			}
			
		} catch (Exception e) {
			host.log(e.toString());
			result = false;
		}
		return result;
	}
	
	public boolean sendDownload(int campaignId, int instanceId, String appKey, String promoList) {
		boolean result = false;
		JSONObject data = host.createRequest("add_download");
		try {
			data.put("compaignID", campaignId);
			data.put("instanceID", instanceId);
			data.put("promotion_app_sdk_key", appKey);
			// promoList must parse as a JSON array, otherwise the send is not made; any exception
			// here ends with false and is not logged.
			data.put("promoList", new JSONArray(promoList));
			
			String resp = NetworkClient.post(host, data.toString());
			JSONObject jo = new JSONObject(resp);
			result = (jo.getInt("error") == 0);
			
		} catch (Exception e) {
			
		}
		return result;
	}
}
