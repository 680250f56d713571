/*
 * Adapts the Unity Ads SDK to the mediation layer's rewarded-video contract for the zone in
 * Cfg.UnityAds_rewardedVideoZoneId. Readiness and playback are answered from the SDK once
 * UnityAdsProvider reports it is initialized. The SDK callbacks that the provider routes here
 * become rewarded-video events on MediationEventsGate. On finish, the SDK's outcome is mapped to
 * RewardedVideoFinishState before the closed event is sent.
 */
package com.belnebex.mediation.unityads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.UtilsString;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsModuleRewardedVideo implements MediationModuleRewardedVideo, IUnityAdsListener, IUnityAdsExtendedListener {

	private static final String TAG = "Mediation.UnityAds.RewardedVideo";

	private static final AdNetwork adNetwork = AdNetwork.UNITY_ADS;

	private static UnityAdsModuleRewardedVideo sInstance = null;
	public static synchronized UnityAdsModuleRewardedVideo getInstance() {
		if(sInstance == null) {
			sInstance = new UnityAdsModuleRewardedVideo();
		}
		return sInstance;
	}

	private UnityAdsModuleRewardedVideo() {
	}

	@Override
	public void precacheAd() {
	}

	@Override
	public boolean isReadyAd() {
		boolean isReady = false;
		// Makes the same four checks as the interstitial module, but for the rewarded zone: an
		// initialized provider, a non-empty zone id, a live activity and the SDK's readiness. Any
		// SDK exception is logged and yields false.
		if(UnityAdsProvider.getInstance().isInitialized()) {
			try {
				if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)
						&& Controller.getAppActivity() != null
						&& UnityAds.isReady(Cfg.UnityAds_rewardedVideoZoneId)) {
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
	public boolean playAd() {
		boolean isPlaying = false;
		if(UnityAdsProvider.getInstance().isInitialized()) {
			try {
				if(isReadyAd()) {
					UnityAds.show(Controller.getAppActivity(), Cfg.UnityAds_rewardedVideoZoneId);
					// This reports that show was requested, not that the video started; the opened
					// event comes later via onUnityAdsStart.
					isPlaying = true;
				}
			}
			catch(Exception e) {
				Logger.exception(TAG, "playAd", e);
			}
		}
		return isPlaying;
	}

	@Override
	public void destroyAd() {
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		try {
			// A null error throws on ordinal() and is only logged, so in that case no failure
			// event reaches the gate.
			MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, error.ordinal(), error.toString());
		}
		catch(Exception e) {
			Logger.exception(TAG, "onUnityAdsError", e);
		}
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		// Starts as ERROR, so any outcome the switch does not map is reported as ERROR. A null
		// finishState makes the switch throw, and that is also reported as ERROR, while SKIPPED
		// maps to SKIPPED and COMPLETED to COMPLETED.
		RewardedVideoFinishState state = RewardedVideoFinishState.ERROR;
		try {
			switch(finishState) {
				case ERROR:
					state = RewardedVideoFinishState.ERROR;
					break;
				case SKIPPED:
					state = RewardedVideoFinishState.SKIPPED;
					break;
				case COMPLETED:
					state = RewardedVideoFinishState.COMPLETED;
					break;
			}
		}
		catch(Exception e) {
			Logger.exception(TAG, "onUnityAdsFinish", e);
		}
		// The closed event is sent even when the mapping threw. It carries code 0 and empty text,
		// since this callback supplies no error details.
		MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, state, 0, "");
		destroyAd();
	}

	@Override
	public void onUnityAdsClick(String placementId) {
		MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
	}

	@Override
	public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
	}
}
