/*
 * Runs a periodic sync with a server, and also sends separate background requests that log
 * purchases and exceptions. Each tick first checks whether a sync is still in flight. If not, a
 * pending forced sync goes at once; otherwise the time since the last sync is compared with a
 * timeout chosen by how that sync ended. A SyncTask makes the HTTP call and reports back through
 * onReceiveResponse. That method sends the main sync's body to parseSyncResponse and drops
 * finished background tasks from their list. Parsing writes server values into Cfg, the session id
 * and the user server id. closeSyncTask then records the outcome and time, which decide when the
 * next tick may sync.
 */
package com.belnebex.core;

import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.utils.UtilsDateTime;
import com.belnebex.utils.UtilsString;

import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the tick handler that starts syncs and as the listener that every task it creates
 * reports back to.
 */
public class Sync implements ITickEvents, SyncTaskListener {
	private static final String TAG = "Core.Sync";

	//region Singleton + Init

	private static Sync sInstance = null;

	private Sync() {
		backgroundTasks = new Vector<>();
	}

	/**
	 * Creates the single instance on first call. It is synchronized so two threads calling at the
	 * same moment cannot build two instances, each with its own session id and in-flight task.
	 */
	public static synchronized Sync getInstance() {
		if (Sync.sInstance == null) {
			// The constructor also creates the backgroundTasks vector, so the background send
			// methods can add to it straight away.
			Sync.sInstance = new Sync();
		}
		return Sync.sInstance;
	}

	//endregion

	//region Private members

	private String sessionId = "";
	/**
	 * The one main sync allowed at a time. onReceiveResponse matches on this exact object, not on
	 * its contents, to tell a main sync from a background task.
	 */
	private SyncTask activeSyncTask = null;
	/**
	 * Holds each background task until its response arrives. onReceiveResponse removes only tasks
	 * it finds in this list.
	 */
	private Vector<SyncTask> backgroundTasks = null;
	/**
	 * Chooses which timeout the next tick waits for: one second before any sync, the default after
	 * success, the error timeout after failure.
	 */
	private enum LastSyncState {
		NotSynced,
		Success,
		Failed
	}
	private LastSyncState lastSyncState = LastSyncState.NotSynced;
	/**
	 * Starts at construction time, so the first sync goes out at the first tick that comes at
	 * least one second after the instance was created.
	 */
	private long lastSyncTsMs = UtilsDateTime.getTsMsNow();
	/**
	 * Set by doForcedSyncOnNextExecTick and read by the next tick that finds no sync in flight.
	 */
	private boolean requiredForcedSync = false;

	//endregion

	//region Package methods

	String getSessionId() {
		// SyncTask reads this while building every request URL. It stays an empty string until a
		// successful sync's cfgdata carries "sid".
		return this.sessionId;
	}

	//endregion

	//region Implement ITickEvents

	public void onExecTickLogic() {
		// A sync is still in flight. activeSyncTask is cleared in onReceiveResponse or when the
		// task fails to start, so a task whose listener is never called would block all later
		// syncs.
		if (this.activeSyncTask != null) {
			return;
		}

		// The flag is cleared before sending, so one forced request skips the timeout check once.
		// After that, normal timing applies again.
		if (this.requiredForcedSync == true) {
			this.requiredForcedSync = false;
		} else {
			float timeout = Cfg.SyncTimeoutDefault;
			switch (this.lastSyncState) {
				case NotSynced:
					timeout = 1f;
					break;
				case Success:
					timeout = Cfg.SyncTimeoutDefault;
					break;
				case Failed:
					timeout = Cfg.SyncTimeoutOnError;
					break;
			}

			// Elapsed seconds are compared with the chosen timeout. For example, if
			// SyncTimeoutOnError were 30 and the last failure closed 12 s ago, 12 < 30 and the
			// tick returns without syncing.
			if (UtilsDateTime.getSecondsAfterTsMs(lastSyncTsMs) < (double) (timeout)) {
				return;
			}
		}

		this.sendSyncRequest();
	}

	//endregion

	//region Public methods

	public void doForcedSyncOnNextExecTick() {
		// If a sync is in flight, the tick returns before reading this flag. The flag therefore
		// stays set until a later tick finds activeSyncTask null.
		this.requiredForcedSync = true;
	}

	//endregion

	//region Methods for syncing

	void sendSyncRequest() {
		// If creating or starting the task throws, the sync is recorded as failed so the error
		// timeout applies, and activeSyncTask is cleared so a later tick can sync again.
		try {
			// The listener must be set before execute. Without it onPostExecute has nowhere to
			// report, so the response is dropped and activeSyncTask is never cleared.
			this.activeSyncTask = new SyncTask("sync");
			this.activeSyncTask.setSyncTaskListener(this);
			this.activeSyncTask.execute();
		} catch (Exception e) {
			Logger.exceptionWithoutServerSync(TAG, "sendSyncRequest", e);
			this.closeSyncTask(false);
			this.activeSyncTask = null;
		}
	}

	//endregion

	//region Public methods for Background Requests IAP

	public void sendInAppPurchaseNotifyRequest(String purchaseId, float price, String currency) {
		try {
			// Background tasks never touch activeSyncTask or lastSyncState, so they can run
			// alongside a main sync and do not move its timer.
			SyncTask bgTask = new SyncTask("log.iap");
			bgTask.putPostParam("iap_id", purchaseId);
			// The price is sent as String.valueOf of the float, for example 0.99f becomes "0.99".
			// A null id or currency is dropped by putPostParam, so that parameter is left out.
			bgTask.putPostParam("iap_price", String.valueOf(price));
			bgTask.putPostParam("iap_currency", currency);
			bgTask.setSyncTaskListener(this);

			// The task is added before execute so it is already in the list when its response
			// comes back. Otherwise onReceiveResponse could not find and remove it.
			this.backgroundTasks.add(bgTask);
			bgTask.execute();
		} catch (Exception e) {
			Logger.exceptionWithoutServerSync(TAG, "sendInAppPurchaseNotifyRequest", e);
		}
	}

	//endregion

	//region Methods for Background Requests ExcRep

	void sendEventExceptionRequest(String tag, String scope, String exceptionMessage) {
		try {
			// Built like the purchase request. Failures here are logged through
			// exceptionWithoutServerSync, not Logger.exception.
			SyncTask bgTask = new SyncTask("log.exc");
			bgTask.putPostParam("log_tag", tag);
			bgTask.putPostParam("log_scope", scope);
			bgTask.putPostParam("log_message", exceptionMessage);
			bgTask.setSyncTaskListener(this);

			this.backgroundTasks.add(bgTask);
			bgTask.execute();
		} catch (Exception e) {
			Logger.exceptionWithoutServerSync(TAG, "sendEventExceptionRequest", e);
		}
	}

	//endregion

	//region Implement SyncTaskListener

	@Override public void onReceiveResponse(SyncTask syncTask, String responseData) {
		// A null response string is not filtered here. Only a null task is ignored.
		if (syncTask == null) {
			return;
		}

		// A main-sync response is parsed even when it is null, which happens after any network
		// error. parseSyncResponse treats null as a failed sync.
		if (this.activeSyncTask == syncTask) {
			this.parseSyncResponse(responseData);
			this.activeSyncTask = null;
		} else if (this.backgroundTasks.contains(syncTask)) {
			this.backgroundTasks.removeElement(syncTask);
		}
	}

	//endregion

	//region Private methods for parse Sync response

	private void parseSyncResponse(String responseData) {
		// This stays false on every path that throws, so the catch block falls through to
		// closeSyncTask(false).
		boolean isSyncSuccess = false;

		// Null or empty is what SyncTask returns after any error or a non-200 status. This path
		// records the failure itself and returns early.
		if (UtilsString.isNullOrEmpty(responseData)) {
			this.closeSyncTask(false);
			return;
		}

		JSONObject jsonData;
		try {
			jsonData = new JSONObject(responseData);

			// A response without "status" is thrown into the catch below and counts as a failed
			// sync.
			if (jsonData.has("status") == false) {
				throw new Exception("Bad response data");
			}

			String responseStatus = jsonData.getString("status");
			// "success" applies the data, in this order: actions, configs, silent timeouts,
			// queues, then fix-event settings. isSyncSuccess is set first, so an exception thrown
			// later in this branch still records a success.
			if (responseStatus != null && responseStatus.equals("success")) {
				isSyncSuccess = true;
				this.parseSyncResponse_doActions(jsonData);
				this.parseSyncResponse_parseConfigs(jsonData);
				this.parseSyncResponse_silentTimeouts(jsonData);
				// A null result means the key was missing or not an array, and the matching Cfg
				// queue is left as it is. An empty list empties the banner, interstitial and
				// rewarded queues.
				final Vector<AdNetwork> queueIni = this.parseSyncResponse_parseQueue("queue:ini", jsonData);
				final Vector<AdNetwork> queueBnr = this.parseSyncResponse_parseQueue("queue:bnr", jsonData);
				final Vector<AdNetwork> queueInt = this.parseSyncResponse_parseQueue("queue:int", jsonData);
				final Vector<AdNetwork> queueRwv = this.parseSyncResponse_parseQueue("queue:rwv", jsonData);

				// The queues are changed through Activity.runOnUiThread. It runs the Runnable at
				// once when already on the UI thread and otherwise posts it to run later.
				Controller.getAppActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (queueIni != null) {
							// Unlike the other three queues, the init queue is appended to, not
							// cleared first. Entries from earlier syncs stay, and repeated entries
							// add up.
							Cfg.InitAdNetworksQueue.addAll(queueIni);
						}
						if (queueBnr != null) {
							Cfg.BannerAdNetworksQueue.removeAllElements();
							Cfg.BannerAdNetworksQueue.addAll(queueBnr);
						}
						if (queueInt != null) {
							Cfg.InterstitialAdNetworksQueue.removeAllElements();
							Cfg.InterstitialAdNetworksQueue.addAll(queueInt);
						}
						if (queueRwv != null) {
							Cfg.RewardedVideoAdNetworksQueue.removeAllElements();
							Cfg.RewardedVideoAdNetworksQueue.addAll(queueRwv);
						}
					}
				});

				this.parseSyncResponse_parseFixEventsParams(jsonData);
			} else if (responseStatus != null && responseStatus.equals("ignore")) {
				// "ignore" changes nothing but still counts as success, so the next sync waits for
				// SyncTimeoutDefault.
				isSyncSuccess = true;
			} else if (responseStatus != null && responseStatus.equals("error")) {
				// A server "error" status counts as a failed sync. Its errorMessage, or
				// "undefined" if absent, reaches the log through the catch below.
				String errorMessage = jsonData.has("errorMessage") ? jsonData.getString("errorMessage") : "undefined";
				throw new Exception("Server Error message: " + errorMessage);
			} else if (responseStatus != null) {
				throw new Exception("Server return undefined response data status: " + responseStatus);
			} else {
				throw new Exception("Server return undefined response data status: NULL");
			}
		} catch (Exception e) {
			// Only the exception's message is logged, at error level, and execution continues to
			// closeSyncTask.
			Logger.error(TAG, "parseSyncResponse", e.getLocalizedMessage());
		}

		this.closeSyncTask(isSyncSuccess);
	}

	/**
	 * A missing "doAction", or one that is not an object, returns quietly. Only the keys are read,
	 * never their values, and unknown keys are skipped.
	 */
	private void parseSyncResponse_doActions(JSONObject jsonData) {
		JSONObject jsonItems = null;
		try {
			if (jsonData.has("doAction") == false) {
				return;
			}
			jsonItems = jsonData.getJSONObject("doAction");
		} catch (JSONException ignored) {
			return;
		}

		for (Iterator<String> iterator = jsonItems.keys(); iterator.hasNext(); ) {
			String key = iterator.next();
			switch (key) {
				case "adbh1":
					AdBannerHolder.getInstance().resetState_getHolderLayoutExceptionDidNotify();
					break;
			}
		}
	}

	/**
	 * Each key has its own try, so a value of the wrong type logs and skips only that key. The
	 * keys after it are still applied.
	 */
	private void parseSyncResponse_parseConfigs(JSONObject jsonData) {
		JSONObject jsonItems = null;
		try {
			if (jsonData.has("cfgdata") == false) {
				return;
			}
			jsonItems = jsonData.getJSONObject("cfgdata");
		} catch (JSONException ignored) {
			return;
		}

		for (Iterator<String> iterator = jsonItems.keys(); iterator.hasNext(); ) {
			try {
				String key = iterator.next();
				switch (key) {
					case "sid":
						this.sessionId = jsonItems.getString(key);
						break;

					case "sync.timeout":
						// This changes the wait used after this and later successful syncs,
						// because closeSyncTask runs after parsing.
						Cfg.SyncTimeoutDefault = jsonItems.getInt(key);
						break;

					// TIMEOUTS
					case "int.sleep":
						Cfg.InterstitialSleepTimeout = jsonItems.getInt(key);
						break;
					case "int.pace":
						Cfg.InterstitialPaceTimeout = jsonItems.getInt(key);
						break;
					case "int.sync.cache":
						Cfg.InterstitialSyncCacheTimeout = jsonItems.getInt(key);
						break;
					case "rwv.sync.cache":
						Cfg.RewardedVideoSyncCacheTimeout = jsonItems.getInt(key);
						break;

					// LOG EXCEPTION
					case "log.exception":
						// Only the exact, case-sensitive string "YES" turns this on. Any other
						// string turns it off.
						Logger.isRequireServerLogExceptions = jsonItems.getString(key).equals("YES");
						break;

					// USER SERVER ID
					case "user.usid.set":
						String userServerId = jsonItems.getString(key);
						User.getInstance().setUserServerId(userServerId);
						break;

					// INIT AD NETWORKS PARAMS
					case "ini.cpt":
						Cfg.InitAdNetworks_CountPerTick = jsonItems.getInt(key);
						break;

					case "bnr.refresh":
						Cfg.BannerForcedRefresh = jsonItems.getInt(key);
						break;

					// ADCOLONY PARAMS
					case "ad.ac.aid":
						Cfg.AdColony_appId = jsonItems.getString(key);
						break;
					case "ad.ac.rwv.pid":
						Cfg.AdColony_rewardedVideoZoneId = jsonItems.getString(key);
						break;
					case "ad.ac.int.pid":
						Cfg.AdColony_interstitialZoneId = jsonItems.getString(key);
						break;
					case "ad.ac.tst":
						Cfg.AdColony_testModeEnabled = jsonItems.getString(key).equals("YES");
						break;

					// ADMOB PARAMS
					case "ad.am.aid":
						Cfg.Admob_appId = jsonItems.getString(key);
						break;
					case "ad.am.bnr.pid":
						Cfg.Admob_bannerUnitId = jsonItems.getString(key);
						break;
					case "ad.am.int.pid":
						Cfg.Admob_interstitialUnitId = jsonItems.getString(key);
						break;
					case "ad.am.rwv.pid":
						Cfg.Admob_rewardedVideoUnitId = jsonItems.getString(key);
						break;
					case "ad.am.tst":
						Cfg.Admob_testDeviceId = jsonItems.getString(key);
						break;

					// APPLOVIN PARAMS
					case "ad.al.aid":
						Cfg.AppLovin_sdkKey = jsonItems.getString(key);
						break;
					case "ad.al.bnr.pid":
						// For the three "ad.al.*.pid" keys the value itself is not stored. Any
						// non-empty string enables that ad format, and "" disables it.
						Cfg.AppLovin_bannerEnabled = !jsonItems.getString(key).equals("");
						break;
					case "ad.al.int.pid":
						Cfg.AppLovin_interstitialEnabled = !jsonItems.getString(key).equals("");
						break;
					case "ad.al.rwv.pid":
						Cfg.AppLovin_rewardedVideoEnabled = !jsonItems.getString(key).equals("");
						break;

					// CHARTBOOST PARAMS
					case "ad.cb.aid":
						Cfg.Chartboost_appId = jsonItems.getString(key);
						break;
					case "ad.cb.asi":
						Cfg.Chartboost_appSignature = jsonItems.getString(key);
						break;
					case "ad.cb.rwv.pid":
						Cfg.Chartboost_rewardedVideoPlacementId = jsonItems.getString(key);
						break;
					case "ad.cb.int.pid":
						Cfg.Chartboost_interstitialPlacementId = jsonItems.getString(key);
						break;

					// FACEBOOK AUDIENCE NETWORK PARAMS
					case "ad.fb.bnr.pid":
						Cfg.FacebookAds_bannerPlacementId = jsonItems.getString(key);
						break;
					case "ad.fb.int.pid":
						Cfg.FacebookAds_interstitialPlacementId = jsonItems.getString(key);
						break;
					case "ad.fb.rwv.pid":
						Cfg.FacebookAds_rewardedVideoPlacementId = jsonItems.getString(key);
						break;
					case "ad.fb.tst":
						Cfg.FacebookAds_testDeviceId = jsonItems.getString(key);
						break;

					// UNITY ADS PARAMS
					case "ad.ua.aid":
						Cfg.UnityAds_appId = jsonItems.getString(key);
						break;
					case "ad.ua.rwv.pid":
						Cfg.UnityAds_rewardedVideoZoneId = jsonItems.getString(key);
						break;
					case "ad.ua.int.pid":
						Cfg.UnityAds_interstitialZoneId = jsonItems.getString(key);
						break;
					case "ad.ua.tst":
						Cfg.UnityAds_testModeEnabled = jsonItems.getString(key).equals("YES");
						break;
				}

				// Logged for every key, including unknown ones that the switch otherwise ignores.
				Logger.debug(TAG, "parseSyncResponse_parseConfigs", "Received value for key=["+key+"]");
			} catch (JSONException e) {
				Logger.exception(TAG, "parseSyncResponse_parseConfigs", e);
			}
		}
	}

	/**
	 * The table is cleared only when "silent" is present. If one value is not an int, the
	 * exception ends the loop with the table already cleared, holding only the entries put before
	 * that value.
	 */
	private void parseSyncResponse_silentTimeouts(JSONObject jsonData) {
		try {
			if (jsonData.has("silent")) {
				JSONObject jsonItems = jsonData.getJSONObject("silent");
				Cfg.SilentTimeoutsTable.clear();
				for (Iterator<String> iterator = jsonItems.keys(); iterator.hasNext(); ) {
					String key = iterator.next();
					Integer value = jsonItems.getInt(key);
					Cfg.SilentTimeoutsTable.put(key, value);
				}
			}
		} catch (Exception e) {
			Logger.exception(TAG, "parseSyncResponse_silentTimeouts", e);
		}
	}

	/**
	 * Keeps the order of the JSON array and drops entries whose shortcut maps to UNDEFINED.
	 * Returns null when the key is missing or not an array, and an empty vector when every entry
	 * is dropped.
	 */
	private Vector<AdNetwork> parseSyncResponse_parseQueue(String key, JSONObject jsonData) {
		try {
			if (jsonData.has(key) == false) {
				return null;
			}
			JSONArray jsonItems = jsonData.getJSONArray(key);
			Vector<AdNetwork> adNetworkList = new Vector<>();
			for (int i = 0; i < jsonItems.length(); i++) {
				// Each element has its own try, so a single bad element is logged and skipped
				// instead of discarding the whole queue.
				try {
					String value = jsonItems.getString(i);
					AdNetwork adNetwork = AdNetwork.getTypeByShortcut(value);
					if (adNetwork != AdNetwork.UNDEFINED) {
						adNetworkList.add(adNetwork);
					}
				} catch (JSONException e) {
					Logger.exception(TAG, "parseSyncResponse_parseQueue/iterate", e);
				}
			}

			Logger.debug(TAG, "parseSyncResponse_parseQueue", "AdNetworksQueue["+key+"] is "+adNetworkList.toString());

			return adNetworkList;
		} catch (Exception e) {
			Logger.exception(TAG, "parseSyncResponse_parseQueue", e);
		}

		return null;
	}

	/**
	 * One try covers all keys, so a failure on one key skips every key after it. The two ":set"
	 * keys replace their lists.
	 */
	private void parseSyncResponse_parseFixEventsParams(JSONObject jsonData) {
		try {
			if (jsonData.has("fixev:en")) {
				Cfg.FixEventsEnabled = jsonData.getString("fixev:en").equals("YES");
			}

			if (jsonData.has("fixev:lmt")) {
				Cfg.FixEventsStackItemsLimit = jsonData.getInt("fixev:lmt");
			}

			if (jsonData.has("fixev:cid:frs:set")) {
				JSONArray jsonItems = jsonData.getJSONArray("fixev:cid:frs:set");
				Cfg.FixEventsCodes_ForcedSync.removeAllElements();
				for (int i = 0; i < jsonItems.length(); i++) {
					Cfg.FixEventsCodes_ForcedSync.add(jsonItems.getString(i));
				}
			}

			if (jsonData.has("fixev:cid:ign:set")) {
				JSONArray jsonItems = jsonData.getJSONArray("fixev:cid:ign:set");
				Cfg.FixEventsCodes_Ignore.removeAllElements();
				for (int i = 0; i < jsonItems.length(); i++) {
					Cfg.FixEventsCodes_Ignore.add(jsonItems.getString(i));
				}
			}

			// This key appends after the ignore list has been replaced, so the order matters. With
			// ign:set ["a"] and ign:app ["b"], the result is ["a","b"].
			if (jsonData.has("fixev:cid:ign:app")) {
				JSONArray jsonItems = jsonData.getJSONArray("fixev:cid:ign:app");
				for (int i = 0; i < jsonItems.length(); i++) {
					Cfg.FixEventsCodes_Ignore.add(jsonItems.getString(i));
				}
			}
		} catch (Exception e) {
			Logger.exception(TAG, "parseSyncResponse_parseFixEventsParams", e);
		}
	}

	//endregion

	//region Private utils methods

	private void closeSyncTask(boolean isSyncSuccess) {
		// The timestamp marks when the sync closed, not when it was sent, so the next timeout is
		// counted from the moment the response was handled.
		this.lastSyncState = isSyncSuccess ? LastSyncState.Success : LastSyncState.Failed;
		this.lastSyncTsMs = UtilsDateTime.getTsMsNow();
	}

	//endregion
}
