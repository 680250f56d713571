/*
 * Starts the AdColony SDK once and serves as the mediation layer's entry point for that network.
 * It hands out the interstitial and rewarded-video singletons and no banner module. initializeSdk
 * configures the SDK with the app activity, the app id and each non-empty module zone id. It then
 * sets the isInitialized flag that both modules check before every ad operation. The activity
 * lifecycle callbacks do nothing here.
 */
package com.belnebex.mediation.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAppOptions;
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

import java.util.ArrayList;

/**
 * AdColony provider.
 */
public class AdColonyProvider implements IActivityEvents, MediationProvider {

    private final static String TAG = "Mediation.AdColonyProvider";
    private final static AdNetwork adNetwork = AdNetwork.ADCOLONY;
    private static AdColonyProvider sInstance = null;
    /**
     * Read by both modules. Until it is true, their precache, ready, show and destroy calls do
     * nothing.
     */
    private boolean isInitialized = false;

    // singleton
    public static synchronized AdColonyProvider getInstance() {
        if (sInstance == null) {
            sInstance = new AdColonyProvider();
        }
        return sInstance;
    }

    private AdColonyProvider() {
    }

    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        // no banner module
        return null;
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return AdColonyModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return AdColonyModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        IActivityEvents self = this;

        try {
            // Runs only when not yet initialized, with an activity available and an app id set.
            // Otherwise it returns quietly and can be called again later.
            if (!isInitialized() &&
                Controller.getAppActivity() != null &&
                !UtilsString.isNullOrEmpty(Cfg.AdColony_appId))
            {
                // module ZoneIds
                ArrayList<String> zoneIds = new ArrayList<>();
                if (!UtilsString.isNullOrEmpty(Cfg.AdColony_interstitialZoneId)) {
                    zoneIds.add(Cfg.AdColony_interstitialZoneId);
                }
                if (!UtilsString.isNullOrEmpty(Cfg.AdColony_rewardedVideoZoneId)) {
                    zoneIds.add(Cfg.AdColony_rewardedVideoZoneId);
                }
                // With neither zone id set there is nothing to serve, so the SDK is not configured
                // and isInitialized stays false.
                if (zoneIds.size() == 0) {
                    // skip sdk initialization if module zones weren't set
                    return;
                }

                // AdColony initialization
                AdColonyAppOptions adOptions = new AdColonyAppOptions();
                // Test mode is only ever switched on here, never explicitly off.
                if (Cfg.AdColony_testModeEnabled) {
                    adOptions.setTestModeEnabled(true);
                }

                // Zones are registered at configure time. For example, with only the interstitial
                // zone set the array holds one id, and rewarded precacheAd returns early because
                // its zone id is empty.
                AdColony.configure(
                        Controller.getAppActivity(),
                        adOptions,
                        Cfg.AdColony_appId,
                        zoneIds.toArray(new String[] {}));

                // notifications
                isInitialized = true;
                // isInitialized is set before notifying, so any module call made while the gate
                // handles this event finds the SDK ready.
                MediationEventsGate.getInstance().onSdkInitialized(adNetwork);
                // Lifecycle hooks are replayed once through the interface, because the activity
                // already exists when the SDK starts. Both are empty in this class.
                self.onActivityCreate();
                self.onActivityResume();
            }

        } catch (Exception ex) {
            Logger.exception(TAG, "initializeSdk", ex);
            // Any exception, including one thrown after the flag was set, leaves the provider
            // uninitialized so a later initializeSdk call can retry.
            isInitialized = false;
        }
    }


    /* **************************************
     * Implemented core interface methods
     * **************************************/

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


}
