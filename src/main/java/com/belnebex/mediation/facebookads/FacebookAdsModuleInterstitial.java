/*
 * Precaches one SDK interstitial and shows it on request, reporting each stage to
 * MediationEventsGate. precacheAd creates an instance only while none is held and registers an
 * anonymous listener that forwards loaded, failed, displayed, dismissed and clicked events. Both
 * the error and the dismiss callbacks call destroyAd, which nulls the field so the next precacheAd
 * can start a fresh load. The expected order is precacheAd, then the loaded event, then isReadyAd
 * and showAd. Load failures feed a per-module HlpSilent that can make precacheAd skip loading.
 */
package com.belnebex.mediation.facebookads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

public class FacebookAdsModuleInterstitial implements MediationModuleInterstitial {

    // Const
    private static final String TAG             = "Mediation.FacebookAds.Interstitial";
    private static final AdNetwork adNetwork    = AdNetwork.FACEBOOK_ADS;

    // HlpSilent
    private final HlpSilent hlpSilent = new HlpSilent();

    // AdInterstitial instance
    private InterstitialAd mCacheAdInstance = null;

    // Singleton
    private static FacebookAdsModuleInterstitial sInstance = null;
    /**
     * Lazily created under a lock; the cached ad and silent state live in this single instance.
     */
    public static synchronized FacebookAdsModuleInterstitial getInstance() {
        if( sInstance == null ) {
            sInstance = new FacebookAdsModuleInterstitial();
        }
        return sInstance;
    }
    private FacebookAdsModuleInterstitial() {
        super();
    }

    // Precache ad
    @Override
    public void precacheAd() {
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                // A non-null field means a load is already in flight or an ad is cached, so
                // repeated calls never start a second load.
                if( (mCacheAdInstance == null) && !isReadyAd() &&
                        (Controller.getAppContext() != null) && !UtilsString.isNullOrEmpty(Cfg.FacebookAds_interstitialPlacementId) ) {
                    if( hlpSilent.isSilent() ) {
                        Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                    } else {
                        // The field is assigned before the listener is set and loading starts, so
                        // callbacks that call destroyAd find this instance.
                        mCacheAdInstance = new InterstitialAd(Controller.getAppContext(), Cfg.FacebookAds_interstitialPlacementId);
                        mCacheAdInstance.setAdListener( new InterstitialAdListener() {
                            @Override
                            public void onAdLoaded(Ad ad) {
                                MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                try {
                                    // HlpSilent sees the error code first, so it can suppress
                                    // later precache attempts.
                                    hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, adError.getErrorCode());
                                    MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, adError.getErrorCode(), adError.getErrorMessage());
                                } catch( Exception e ) {
                                    Logger.exception(TAG, "onError", e);
                                }
                                // Placed outside the try so the failed instance is released even
                                // if reporting throws, which lets a later precacheAd retry.
                                destroyAd();
                            }

                            @Override
                            public void onInterstitialDisplayed(Ad ad) {
                                MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
                            }

                            @Override
                            public void onInterstitialDismissed(Ad ad) {
                                MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
                                // After closing, the instance is destroyed and the field is
                                // nulled, so isReadyAd turns false and precacheAd can load the
                                // next ad.
                                destroyAd();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // We don't use this useless callback.
                            }
                        });
                        mCacheAdInstance.loadAd();
                        // Start-of-cache is reported only after loadAd returned without throwing.
                        MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);
                    }
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "precacheAd", e);
                // Cleared so a half-built instance does not block future precacheAd calls through
                // the null check.
                mCacheAdInstance = null;
            }
        }
    }

    // Check ad is ready to show
    @Override
    public boolean isReadyAd() {
        // True only when the provider is initialized, an instance exists and the SDK reports it
        // loaded; an exception counts as not ready.
        boolean result = false;
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                if( (mCacheAdInstance != null) && mCacheAdInstance.isAdLoaded() ) {
                    result = true;
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "isReadyAd", e);
            }
        }
        return result;
    }

    // Show Ad
    @Override
    public boolean showAd() {
        boolean result = false;
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                // The isReadyAd check ensures the field is non-null before show; true means show
                // was called without throwing, and the opened event arrives later through
                // onInterstitialDisplayed.
                if( isReadyAd() ) {
                    mCacheAdInstance.show();
                    result = true;
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "showAd", e);
            }
        }
        return result;
    }

    // Destroy ad
    @Override
    public void destroyAd() {
        // There is no initialization check here, so the listener callbacks can always release the
        // instance.
        try {
            if( mCacheAdInstance != null ) {
                mCacheAdInstance.destroy();
                mCacheAdInstance = null;
            }
        } catch( Exception e ) {
            Logger.exception(TAG, "destroyAd", e);
        }
    }

}
