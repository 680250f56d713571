/*
 * Loads and shows AppLovin full-screen interstitials through one shared instance that holds at
 * most one cached ad. precacheAd asks the SDK ad service for the next interstitial-size ad. Its
 * callback either stores the ad and clears isCachingAdNow, or, on failure, records the code in
 * hlpSilent and clears both. isReadyAd is true while an ad is cached, and showAd builds a new
 * dialog, wires its display and click callbacks to MediationEventsGate and renders the cached ad.
 * The cached ad stays set until the dialog is hidden; destroyAd then drops it so the next
 * precacheAd can load a fresh one.
 */
package com.belnebex.mediation.applovin;

import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;

public class AppLovinModuleInterstitial implements MediationModuleInterstitial {

    // const
    private static final String TAG = "Mediation.AppLovin.Interstitial";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    // singleton
    private static AppLovinModuleInterstitial sInstance = null;

    // object
    private final HlpSilent hlpSilent = new HlpSilent();
    /**
     * True from the moment a load request is issued until its callback runs or the request throws.
     * This blocks a second load from starting while one is in flight.
     */
    private boolean isCachingAdNow = false;
    /**
     * The loaded ad waiting to be shown. A non-null value here is what makes isReadyAd true.
     */
    private AppLovinAd cachedAdInstance = null;


    // singleton
    public static synchronized AppLovinModuleInterstitial getInstance(){
        if ( sInstance == null ) {
            sInstance = new AppLovinModuleInterstitial();
        }
        return sInstance;
    }

    // private impl
    private AppLovinModuleInterstitial(){
        super();
    }

    @Override
    public void precacheAd() {
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return;
        }
        try {
            // Skips when the ad type is disabled, when an ad is already cached, when a load is in
            // flight, or when there is no context. For example, a second call made right after the
            // first returns here because isCachingAdNow is already true.
            if ( Cfg.AppLovin_interstitialEnabled == false || isReadyAd() || isCachingAdNow == true || Controller.getAppContext() == null ) {
                return;
            }

            if ( hlpSilent.isSilent() ) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                return;
            }

            AppLovinSdk appLovinSdk = AppLovinProvider.getAppLovinSdkInstance();
            if ( appLovinSdk == null ) {
                return;
            }

            // mark as caching, in order to not run caching again if it already works
            isCachingAdNow = true;

            //
            // start caching
            //
            appLovinSdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    // The ad is stored only after the loaded event is sent. isReadyAd turns true
                    // once this callback reaches the assignment.
                    MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
                    // cache ad-instance
                    cachedAdInstance = appLovinAd;
                    // mark as not caching anymore
                    isCachingAdNow = false;
                }

                @Override
                public void failedToReceiveAd(int code) {
                    hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, code);
                    MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, code, "");

                    // Clears any cached reference as well as the flag. This leaves the module
                    // empty, so a later precacheAd can retry once hlpSilent allows it.
                    destroyAd();
                    isCachingAdNow = false;
                }
            });

            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "precacheAd", e);
            // Resetting the flag here keeps one exception from blocking every later precacheAd.
            isCachingAdNow = false;
        }
    }

    @Override
    public boolean isReadyAd() {
        // Readiness needs three things: the provider initialized, a cached ad and a live app
        // context.
        return ( AppLovinProvider.getInstance().isInitialized() && cachedAdInstance != null && Controller.getAppContext() != null );
    }

    @Override
    public boolean showAd(){
        boolean result = false;
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return result;
        }

        try {
            if (isReadyAd() == false || Controller.getAppContext() == null) {
                return result;
            }

            Context context = Controller.getAppContext();
            AppLovinSdk appLovinSdk = AppLovinProvider.getAppLovinSdkInstance();
            if ( appLovinSdk == null ) {
                return result;
            }

            // A new dialog is created for each show. Only its anonymous listeners track the
            // display.
            final AppLovinInterstitialAdDialog interstitialAd = AppLovinInterstitialAd.create(appLovinSdk, context);
            interstitialAd.setAdDisplayListener(new AppLovinAdDisplayListener() {
                @Override
                public void adDisplayed(AppLovinAd appLovinAd) {
                    MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
                }

                @Override
                public void adHidden(AppLovinAd appLovinAd) {
                    MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
                    // The cached ad is dropped only on hide, so isReadyAd stays true while the ad
                    // is on screen. As a result, precacheAd does not start a new load during
                    // display.
                    destroyAd();
                }
            });
            interstitialAd.setAdClickListener(new AppLovinAdClickListener() {
                @Override
                public void adClicked(AppLovinAd appLovinAd) {
                    MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
                }
            });

            interstitialAd.showAndRender(cachedAdInstance);
            // True means rendering was requested. The opened and closed events arrive later
            // through the display listener.
            result = true;

        } catch (Exception e) {
            Logger.exception(TAG, "showAd", e);
        }
        return result;
    }

    @Override
    public void destroyAd() {
        try {
            // Only the reference is cleared and no SDK call is made. This runs even when the
            // provider is uninitialized.
            if (cachedAdInstance != null) {
                cachedAdInstance = null;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "destroyAd", e);
        }
    }


}
