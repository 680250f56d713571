/*
 * Acts as the mediation layer's entry point for this network. It reports its AdNetwork, hands out
 * the module singletons and owns the isInitialized flag that the modules check before loading or
 * showing. initializeSdk does its work once: it registers an optional test device, sets the flag,
 * notifies MediationEventsGate and runs the activity hooks. If any step throws, the flag is reset
 * so a later call can try again.
 */
package com.belnebex.mediation.facebookads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.utils.UtilsString;
import com.facebook.ads.AdSettings;

public class FacebookAdsProvider implements IActivityEvents, MediationProvider {

    // Const
    private static final String TAG             = "Mediation.FacebookAdsProvider";
    private static final AdNetwork adNetwork    = AdNetwork.FACEBOOK_ADS;

    // Flags
    private boolean isInitialized = false;

    // Singleton
    private static FacebookAdsProvider sInstance = null;
    /**
     * Lazily created under a lock so every module reads the same isInitialized flag.
     */
    public static synchronized FacebookAdsProvider getInstance() {
        if( sInstance == null ) {
            sInstance = new FacebookAdsProvider();
        }
        return sInstance;
    }
    private FacebookAdsProvider() {
        super();
    }

    // AdNetwork
    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    // Module classes instances
    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        return FacebookAdsModuleBanner.getInstance();
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return FacebookAdsModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return null;
    }

    // IsInitialized
    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    // Initialize SDK & Ad Providers
    @Override
    public void initializeSdk() {
        try {
            // After a successful run, further calls do nothing.
            if( !isInitialized() ) {
                if( !UtilsString.isNullOrEmpty(Cfg.FacebookAds_testDeviceId) ) {
                    AdSettings.addTestDevice(Cfg.FacebookAds_testDeviceId);
                }
                // The flag is set before the gate is notified, so any module call made from the
                // gate's handler already passes its isInitialized check.
                isInitialized = true;
                MediationEventsGate.getInstance().onSdkInitialized(adNetwork);
                onActivityCreate();
                onActivityResume();
            }
        } catch( Exception e ) {
            Logger.exception(TAG, "initializeSdk", e);
            // Any exception, including one from the gate or the hooks, leaves the provider
            // uninitialized, and a later call repeats the whole sequence.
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
}
