/*
 * Sets up the AppLovin SDK for the mediation layer and returns the banner, interstitial and
 * rewarded-video singletons. initializeSdk obtains the SDK object, starts its initialization and
 * sets the isInitialized flag that the modules check before loading or showing ads. Each module
 * fetches the SDK object again through the static getAppLovinSdkInstance, which builds it from the
 * configured SDK key and the app context. The activity-event hooks have empty bodies.
 */
package com.belnebex.mediation.applovin;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;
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

public class AppLovinProvider implements IActivityEvents, MediationProvider {
    // const
    private static final String TAG = "Mediation.AppLovinProvider";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    // singleton
    private static AppLovinProvider sInstance = null;

    // object
    private boolean isInitialized = false;


    // singleton
    public static synchronized AppLovinProvider getInstance(){
        if ( sInstance == null ) {
            sInstance = new AppLovinProvider();
        }
        return sInstance;
    }

    // private impl
    private AppLovinProvider(){}


    // --------------------------------------
    // MediationProvider
    // --------------------------------------

    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        return AppLovinModuleBanner.getInstance();
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return AppLovinModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return AppLovinModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        // Set right after the SDK's initializeSdk call returns without an exception.
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        try{
            // A successful start happens at most once. An earlier success, a missing context or an
            // empty SDK key all return with no change, so a call made before the key or context is
            // available can be repeated later.
            if (isInitialized || Controller.getAppContext() == null || UtilsString.isNullOrEmpty(Cfg.AppLovin_sdkKey) ) {
                return;
            }

            AppLovinSdk appLovinSdk = getAppLovinSdkInstance();
            if ( appLovinSdk == null ) {
                return;
            }

            //
            // start initialization
            //
            appLovinSdk.initializeSdk();
            isInitialized = true;

            // The gate is told about initialization only after the flag is set, so any module call
            // made in reaction already passes its isInitialized check.
            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);

            //
            // set activity-events after initializing
            //
            onActivityCreate();
            onActivityResume();

        } catch (Exception e) {
            Logger.exception(TAG, "initializeSdk", e);
            // Clearing the flag lets a later call retry, and it keeps the modules' initialization
            // checks failing meanwhile.
            isInitialized = false;
        }
    }

    // public lib functions
    public static AppLovinSdk getAppLovinSdkInstance(){
        // Returns null when the context is missing, when the key is null or empty, or when the SDK
        // lookup throws. Every caller here checks for null before use.
        AppLovinSdk result = null;
        try{
            String sdkKey = Cfg.AppLovin_sdkKey;
            Context context = Controller.getAppContext();
            // Fresh default settings are built on every call.
            AppLovinSdkSettings settings = new AppLovinSdkSettings();
            if ( context == null ||  UtilsString.isNullOrEmpty(sdkKey) ) {
                return result;
            }
            //
            // get AppLovin sdk-instance
            //
            result =  AppLovinSdk.getInstance(sdkKey, settings, context);

        } catch (Exception e) {
            Logger.exception(TAG, "getAppLovinSdkInstance", e);
        }
        return result;
    }

    // --------------------------------------
    // IActivityEvents
    // --------------------------------------

    @Override
    public void onActivityCreate() {
        // nothing here
    }

    @Override
    public void onActivityResume() {
        // nothing here
    }

    @Override
    public void onActivityPause() {
        // nothing here
    }

    @Override
    public void onActivityDestroy() {
        // nothing here
    }


}
