/*
 * Adapts the Unity Ads SDK to the mediation layer's interstitial contract for the zone in
 * Cfg.UnityAds_interstitialZoneId. Readiness and showing are answered from the SDK, and the SDK
 * callbacks that UnityAdsProvider routes here become interstitial events on MediationEventsGate.
 * Both entry points need the provider to be initialized first; until then they return false
 * without touching the SDK.
 */
package com.belnebex.mediation.unityads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.UtilsString;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsModuleInterstitial implements MediationModuleInterstitial, IUnityAdsListener, IUnityAdsExtendedListener {

	private static final String TAG = "Mediation.UnityAds.Interstitial";

	private static final AdNetwork adNetwork = AdNetwork.UNITY_ADS;

	private static UnityAdsModuleInterstitial sInstance = null;
	/**
	 * Lazily creates the single instance and is synchronized, so concurrent first calls cannot
	 * build two objects; the provider forwards callbacks to whatever this returns.
	 */
	public static synchronized UnityAdsModuleInterstitial getInstance() {
		if(sInstance == null) {
			UnityAdsModuleInterstitial i = new UnityAdsModuleInterstitial();
			sInstance = i;
		}
		return sInstance;
	}

	private UnityAdsModuleInterstitial() {
	}

	@Override
	public void precacheAd() {
	}

	@Override
	public boolean isReadyAd() {
		boolean isReady = false;
		// Readiness needs four things: an initialized provider, a non-empty zone id, a live
		// activity to show into, and the SDK's own ready flag for that zone. An exception from the
		// SDK is logged and counts as not ready.
		if(UnityAdsProvider.getInstance().isInitialized()) {
			try {
				if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)
						&& Controller.getAppActivity() != null
						&& UnityAds.isReady(Cfg.UnityAds_interstitialZoneId)) {
					isReady = true;
				}
			}
			catch(Exception e) {
				Logger.exception(TAG, "isReadyAd", e);
			}
		}
		return isReady;
	}

	@Override
	public boolean showAd() {
		boolean isPlaying = false;
		if(UnityAdsProvider.getInstance().isInitialized()) {
			try {
				if(isReadyAd()) {
					UnityAds.show(Controller.getAppActivity(), Cfg.UnityAds_interstitialZoneId);
					// True means show was requested without throwing, not that playback began; the
					// opened event arrives later through onUnityAdsStart.
					isPlaying = true;
				}
			}
			catch(Exception e) {
				Logger.exception(TAG, "showAd", e);
			}
		}
		return isPlaying;
	}

	@Override
	public void destroyAd() {
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		try {
			// The SDK error's ordinal and name become the numeric code and text, and the message
			// argument is not passed on. A null error throws here and is only logged.
			MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, error.ordinal(), error.toString());
		}
		catch(Exception e) {
			Logger.exception(TAG, "onUnityAdsError", e);
		}
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
		destroyAd();
	}

	@Override
	public void onUnityAdsClick(String placementId) {
		MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
	}

	@Override
	public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
	}
}
