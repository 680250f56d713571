/*
 * Owns Unity Ads SDK setup and is the listener passed to UnityAds.initialize, so SDK callbacks
 * arrive here. It dispatches them to the rewarded-video or interstitial module by comparing the
 * placement id with the zone ids in Cfg. Both modules check the isInitialized flag it keeps before
 * querying or showing ads, so initializeSdk must run before either can report ready. It returns
 * null for the banner module.
 */
package com.belnebex.mediation.unityads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.utils.UtilsString;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdsProvider implements IActivityEvents, MediationProvider, IUnityAdsListener, IUnityAdsExtendedListener {

	private static final String TAG = "Mediation.UnityAdsProvider";

	private static final AdNetwork adNetwork = AdNetwork.UNITY_ADS;

	private static UnityAdsProvider sInstance = null;
	/**
	 * Lazily creates the single instance and is synchronized, so concurrent first calls share one
	 * object and therefore one isInitialized flag.
	 */
	public static synchronized UnityAdsProvider getInstance() {
		if(sInstance == null) {
			sInstance = new UnityAdsProvider();
		}
		return sInstance;
	}

	/**
	 * Set once initialize returns without throwing, not when the SDK reports readiness. It is
	 * reset to false if initialization throws, so a later call can try again.
	 */
	private boolean isInitialized = false;

	private UnityAdsProvider() {
	}


	@Override
	public AdNetwork getAdNetwork() {
		return adNetwork;
	}

	@Override
	public MediationModuleBanner getInstanceModuleBanner() {
		return null;
	}

	@Override
	public MediationModuleInterstitial getInstanceModuleInterstitial() {
		return UnityAdsModuleInterstitial.getInstance();
	}

	@Override
	public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
		return UnityAdsModuleRewardedVideo.getInstance();
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public void initializeSdk() {
		try {
			// Does nothing and reports nothing when already initialized, when no app id is
			// configured, or when there is no activity to initialize against.
			if(!isInitialized()
					&& !UtilsString.isNullOrEmpty(Cfg.UnityAds_appId)
					&& Controller.getAppActivity() != null) {
				if(Logger.isDebugLogEnabled_MediatorUnityAds) {
					UnityAds.setDebugMode(true);
				}
				// Registers this provider as the listener, which is why every SDK callback passes
				// through the routing methods below.
				UnityAds.initialize(Controller.getAppActivity(), Cfg.UnityAds_appId, this, Cfg.UnityAds_testModeEnabled);
				isInitialized = true;
				// The gate is told of initialization before the activity hooks run. The hooks are
				// replayed in create-then-resume order because the activity already exists by the
				// time initialization happens.
				MediationEventsGate.getInstance().onSdkInitialized(adNetwork);
				onActivityCreate();
				onActivityResume();
			}
		}
		catch(Exception e) {
			Logger.exception(TAG, "initializeSdk", e);
			isInitialized = false;
		}
	}

	@Override
	public void onActivityCreate() {
	}

	@Override
	public void onActivityResume() {
	}

	@Override
	public void onActivityPause() {
	}

	@Override
	public void onActivityDestroy() {
	}

	@Override
	public void onUnityAdsReady(String placementId) {
		// All the callbacks below share one routing rule: a null id, or one matching neither
		// configured zone, is dropped. The rewarded zone is tested first, so if both Cfg ids are
		// the same string, say "z", an event for "z" reaches only the rewarded-video module.
		if(placementId != null) {
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)
					&& Cfg.UnityAds_rewardedVideoZoneId.equals(placementId)) {
				UnityAdsModuleRewardedVideo.getInstance().onUnityAdsReady(placementId);
			}
			else
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)
					&& Cfg.UnityAds_interstitialZoneId.equals(placementId)) {
				UnityAdsModuleInterstitial.getInstance().onUnityAdsReady(placementId);
			}
		}
	}

	@Override
	public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
		// The message is a description, not a placement id, so the error goes to every module
		// whose zone is set.
		if(message != null) {
			// The two checks are independent, so with both zones configured a single error
			// produces a failed-to-load event for each module.
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)) {
				UnityAdsModuleRewardedVideo.getInstance().onUnityAdsError(error, message);
			}
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)) {
				UnityAdsModuleInterstitial.getInstance().onUnityAdsError(error, message);
			}
		}
	}

	@Override
	public void onUnityAdsStart(String placementId) {
		if(placementId != null) {
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)
					&& Cfg.UnityAds_rewardedVideoZoneId.equals(placementId)) {
				UnityAdsModuleRewardedVideo.getInstance().onUnityAdsStart(placementId);
			}
			else
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)
					&& Cfg.UnityAds_interstitialZoneId.equals(placementId)) {
				UnityAdsModuleInterstitial.getInstance().onUnityAdsStart(placementId);
			}
		}
	}

	@Override
	public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
		if(placementId != null) {
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)
					&& Cfg.UnityAds_rewardedVideoZoneId.equals(placementId)) {
				UnityAdsModuleRewardedVideo.getInstance().onUnityAdsFinish(placementId, finishState);
			}
			else
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)
					&& Cfg.UnityAds_interstitialZoneId.equals(placementId)) {
				UnityAdsModuleInterstitial.getInstance().onUnityAdsFinish(placementId, finishState);
			}
		}
	}

	@Override
	public void onUnityAdsClick(String placementId) {
		if(placementId != null) {
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)
					&& Cfg.UnityAds_rewardedVideoZoneId.equals(placementId)) {
				UnityAdsModuleRewardedVideo.getInstance().onUnityAdsClick(placementId);
			}
			else
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)
					&& Cfg.UnityAds_interstitialZoneId.equals(placementId)) {
				UnityAdsModuleInterstitial.getInstance().onUnityAdsClick(placementId);
			}
		}
	}

	@Override
	public void onUnityAdsPlacementStateChanged(String placementId, UnityAds.PlacementState oldState, UnityAds.PlacementState newState) {
		// Forwarded by the same rule, so each module receives only the state changes for its own
		// zone.
		if(placementId != null) {
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_rewardedVideoZoneId)
					&& Cfg.UnityAds_rewardedVideoZoneId.equals(placementId)) {
				UnityAdsModuleRewardedVideo.getInstance().onUnityAdsPlacementStateChanged(placementId, oldState, newState);
			}
			else
			if(!UtilsString.isNullOrEmpty(Cfg.UnityAds_interstitialZoneId)
					&& Cfg.UnityAds_interstitialZoneId.equals(placementId)) {
				UnityAdsModuleInterstitial.getInstance().onUnityAdsPlacementStateChanged(placementId, oldState, newState);
			}
		}
	}
}
