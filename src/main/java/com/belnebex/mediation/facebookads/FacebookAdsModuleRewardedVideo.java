/*
 * Precaches one SDK rewarded video and plays it, reporting to MediationEventsGate, with the same
 * create-once and destroy-on-error-or-close cycle as the interstitial module. It also tracks how
 * playback ended. playAd resets lastFinishState to SKIPPED before showing,
 * onRewardedVideoCompleted changes it to COMPLETED, and onRewardedVideoClosed reports the current
 * value and then destroys the instance. Unlike the interstitial, the opened event is reported from
 * playAd itself. Load errors feed a per-module HlpSilent that can make precacheAd skip loading.
 */
package com.belnebex.mediation.facebookads;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class FacebookAdsModuleRewardedVideo implements MediationModuleRewardedVideo {

    // Const
    private static final String TAG = "Mediation.FacebookAds.RewardedVideo";
    private static final AdNetwork adNetwork = AdNetwork.FACEBOOK_ADS;

    // HlpSilent
    private final HlpSilent hlpSilent = new HlpSilent();

    // Instances
    private RewardedVideoAd mCacheAdInstance = null;

    // Fields
    private RewardedVideoFinishState lastFinishState;


    // Singleton
    private static FacebookAdsModuleRewardedVideo sInstance = null;
    /**
     * Lazily created under a lock; the cached ad, finish state and silent state live in this one
     * instance.
     */
    public static synchronized FacebookAdsModuleRewardedVideo getInstance() {
        if( sInstance == null ) {
            sInstance = new FacebookAdsModuleRewardedVideo();
        }
        return sInstance;
    }
    private FacebookAdsModuleRewardedVideo() {
        super();
    }

    // Precache ad
    @Override
    public void precacheAd() {
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                // The null check keeps a second load from starting while one is in flight or an ad
                // is cached.
                if( (mCacheAdInstance == null) && !isReadyAd() &&
                        (Controller.getAppContext() != null) && !UtilsString.isNullOrEmpty(Cfg.FacebookAds_rewardedVideoPlacementId) ) {
                    if( hlpSilent.isSilent() ) {
                        Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                    } else {
                        // The field is assigned before the listener and load, so the listener's
                        // destroyAd calls release this instance.
                        mCacheAdInstance = new RewardedVideoAd(Controller.getAppContext(), Cfg.FacebookAds_rewardedVideoPlacementId);
                        mCacheAdInstance.setAdListener( new RewardedVideoAdListener() {

                            @Override
                            public void onAdLoaded(Ad ad) {
                                MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
                            }

                            @Override
                            public void onError(Ad ad, AdError adError) {
                                try {
                                    // HlpSilent gets the code before the gate is told, so it can
                                    // suppress later precache attempts.
                                    hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, adError.getErrorCode());
                                    MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, adError.getErrorCode(), adError.getErrorMessage());
                                } catch( Exception e ) {
                                    Logger.exception(TAG, "onError", e);
                                }
                                // Outside the try so the instance is freed even if reporting
                                // fails, allowing a later precacheAd to retry.
                                destroyAd();
                            }

                            // Changes only the state; nothing reaches the gate until the close
                            // callback.
                            @Override
                            public void onRewardedVideoCompleted() {
                                // The Rewarded Video ad was successfully viewed (watched until it reached an end state )
                                lastFinishState = RewardedVideoFinishState.COMPLETED;
                            }

                            @Override
                            public void onRewardedVideoClosed() {
                                /*
                                    The Rewarded Video ad was closed
                                    Note, that the ad might have not been watched till to the end
                                */
                                MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState,
                                        0, "");
                                // The close report above carries lastFinishState plus fixed extra
                                // arguments; destroying afterwards nulls the field so isReadyAd
                                // turns false and the next precache can run.
                                destroyAd();
                            }

                            @Override
                            public void onAdClicked(Ad ad) {
                                MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
                            }

                            @Override
                            public void onLoggingImpression(Ad ad) {
                                // We don't use this useless callback
                            }

                        });
                        mCacheAdInstance.loadAd();
                        // Start-of-cache is reported only after loadAd returned without throwing.
                        MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);
                    }
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "precacheAd", e);
            }
        }
    }

    // Check ad is ready to play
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

    // Play Ad
    @Override
    public boolean playAd() {
        boolean result = false;
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                if( isReadyAd() ) {
                    // Reset before show so a COMPLETED left over from an earlier play cannot be
                    // reported for this one.
                    lastFinishState = RewardedVideoFinishState.SKIPPED;
                    mCacheAdInstance.show();
                    // Reported as soon as show returns, because the listener has no displayed
                    // callback.
                    MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
                    result = true;
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "playAd", e);
            }
        }
        return result;
    }

    // Destroy ad
    @Override
    public void destroyAd() {
        // There is no initialization check here, so the callbacks can always release the instance.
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
