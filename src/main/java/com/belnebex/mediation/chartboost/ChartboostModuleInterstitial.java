/*
 * Drives Chartboost interstitial ads for the mediation layer through a single lazily created
 * instance. precacheAd asks the SDK to cache the configured placement, and isReadyAd and showAd
 * query and display it. ChartboostProvider forwards SDK callbacks into the package-private on*
 * methods, which relay them to MediationEventsGate. The isAdCachingNow flag is shared between
 * precacheAd and the load callbacks, so precacheAd issues at most one cache request until a load
 * callback arrives. Every public method does nothing until the provider reports the SDK
 * initialized.
 */
package com.belnebex.mediation.chartboost;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;

public class ChartboostModuleInterstitial implements MediationModuleInterstitial {

    private static final String TAG = "Mediation.Chartboost.Interstitial";
    private static final AdNetwork adNetwork = AdNetwork.CHARTBOOST;

    private static ChartboostModuleInterstitial sInstance = null;
    public static synchronized ChartboostModuleInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new ChartboostModuleInterstitial();
        }
        return sInstance;
    }

    private final HlpSilent hlpSilent = new HlpSilent();

    /**
     * True from the moment a cache request is issued until onAdLoaded or onAdFailedToLoad runs, or
     * until the request throws; while true, precacheAd returns without asking again.
     */
    private boolean isAdCachingNow = false;

    private ChartboostModuleInterstitial() {
        // dont create instances outside
    }


    @Override
    public void precacheAd() {
        if (!ChartboostProvider.getInstance().isInitialized())
            return;  //ignore, sdk not initialized
        try {
            if (isAdCachingNow)
                return;
            if (isReadyAd())
                return;
            if (UtilsString.isNullOrEmpty(Cfg.Chartboost_interstitialPlacementId))
                return;  //ignore, if placementId is empty
            // The silent state is fed by onAdFailedToLoad, which hands each load error to
            // hlpSilent, so an earlier failure can keep precacheAd from requesting again while
            // isSilent returns true.
            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has" +
                        " silent-state");
                return;
            }

            // The flag is raised before the SDK call so the load callbacks, which clear it, always
            // act after it was set; the start-cache event is sent only if cacheInterstitial
            // returned without throwing.
            isAdCachingNow = true;
            Chartboost.cacheInterstitial(Cfg.Chartboost_interstitialPlacementId);
            MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "precacheAd", e);
            // Lowering the flag here lets the next precacheAd call try again after a request that
            // threw.
            isAdCachingNow = false;
        }
    }

    @Override
    public boolean isReadyAd() {
        // Returns false when the SDK is not initialized, the placement id is empty or the SDK
        // query throws; otherwise it returns whatever hasInterstitial reports for the placement.
        boolean result = false;
        if (!ChartboostProvider.getInstance().isInitialized())
            return result;  //ignore, sdk not initialized
        try {
            if (UtilsString.isNullOrEmpty(Cfg.Chartboost_interstitialPlacementId))
                return result;  //ignore, if placementId is empty

            result = Chartboost.hasInterstitial(Cfg.Chartboost_interstitialPlacementId);

        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
        }
        return result;
    }

    @Override
    public boolean showAd() {
        // True means only that the show request reached the SDK without throwing, not that the ad
        // appeared; the opened event arrives later through didDisplayInterstitial and onAdOpened.
        boolean isSuccessStart = false;
        if (!ChartboostProvider.getInstance().isInitialized())
            return isSuccessStart;  //ignore, sdk not initialized
        try {
            if (isReadyAd()) {
                Chartboost.showInterstitial(Cfg.Chartboost_interstitialPlacementId);
                isSuccessStart = true;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "showAd", e);
        }
        return isSuccessStart;
    }

    @Override
    public void destroyAd() {}

    //region   Chartboost Provider Callbacks

    void onAdLoaded(String location) {
        // The loaded event is sent before the flag is cleared, so a precacheAd call made from a
        // handler of that event still returns early.
        MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
        isAdCachingNow = false;
    }

    void onAdFailedToLoad(String location, CBError.CBImpressionError error) {
        try {
            // The error's enum ordinal is the numeric code given to both the silent-state helper
            // and the failure event; the flag is cleared after the try, so even a throwing handler
            // leaves precacheAd able to retry.
            hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, error.ordinal());
            MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork,
                                                                           error.ordinal(),
                                                                           error.toString());
        } catch (Exception e) {
            Logger.exception(TAG, "onAdFailedToLoad", e);
        }
        isAdCachingNow = false;
    }

    void onAdOpened(String location) {
        MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
    }

    void onAdClosed(String location) {
        MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
        destroyAd();
    }

    void onAdClicked(String location) {
        MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
    }

    //endregion   Chartboost Provider Callbacks
}
