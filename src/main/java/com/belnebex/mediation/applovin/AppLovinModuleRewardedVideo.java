/*
 * Loads and plays AppLovin rewarded videos through one shared instance that keeps a single
 * AppLovinIncentivizedInterstitial. precacheAd creates that object and preloads it. The object
 * itself is the cache: it is non-null while a load runs or once it is done, and a load failure
 * records the code in hlpSilent and clears it. isReadyAd asks the SDK object whether an ad is
 * ready to display, and playAd shows it with reward, display and click listeners. The reward
 * callbacks set lastFinishState; adHidden passes that state to MediationEventsGate with the close
 * event, then destroyAd drops the object so a new one can be preloaded.
 */
package com.belnebex.mediation.applovin;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinSdk;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;

import java.util.Map;

public class AppLovinModuleRewardedVideo  implements MediationModuleRewardedVideo  {

    // const
    private static final String TAG = "Mediation.AppLovin.RewardedVideo";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    // singleton
    private static AppLovinModuleRewardedVideo sInstance = null;

    // object
    private final HlpSilent hlpSilent = new HlpSilent();
    /**
     * Set as soon as a preload starts, so it is non-null both while loading and once loaded. Only
     * destroyAd or an exception in precacheAd resets it to null.
     */
    private AppLovinIncentivizedInterstitial mCacheAdInstance = null;
    /**
     * Outcome of the current or most recent playback, reported with the close event. It is null
     * until playAd first runs.
     */
    private RewardedVideoFinishState lastFinishState;




    // singleton
    public static synchronized AppLovinModuleRewardedVideo getInstance(){
        if ( sInstance == null ) {
            sInstance = new AppLovinModuleRewardedVideo();
        }
        return sInstance;
    }

    // private impl
    private AppLovinModuleRewardedVideo(){
        super();
    }

    @Override
    public void precacheAd() {
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return;
        }
        try {
            // The mCacheAdInstance check is what blocks a second preload while one is running,
            // because isReadyAd stays false until the ad is ready. For example, with two calls in
            // a row the second returns here, since the first already set the field.
            if (Cfg.AppLovin_rewardedVideoEnabled == false || mCacheAdInstance != null || isReadyAd() || Controller.getAppContext() == null) {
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

            //
            // start caching
            //
            mCacheAdInstance = AppLovinIncentivizedInterstitial.create(appLovinSdk);
            // The loaded callback only reports the event. Readiness is read later from the SDK
            // object through isReadyAd.
            mCacheAdInstance.preload(new AppLovinAdLoadListener() {
                @Override
                public void adReceived(AppLovinAd appLovinAd) {
                    MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
                }

                @Override
                public void failedToReceiveAd(int code) {
                    hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, code);
                    MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, code, "");

                    // Clearing the object lets a later precacheAd create a fresh one once
                    // hlpSilent allows it.
                    destroyAd();
                }
            });

            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "precacheAd", e);
            // An exception thrown after create would otherwise leave a non-null field that blocks
            // every later precacheAd.
            mCacheAdInstance = null;
        }
    }

    @Override
    public boolean isReadyAd() {
        boolean result = false;
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return result;
        }

        try {
            // Both a preloaded object and an app context are needed. Any exception from the SDK
            // readiness check is logged and counts as not ready.
            if ( mCacheAdInstance != null && Controller.getAppContext() != null ) {
                if ( mCacheAdInstance.isAdReadyToDisplay() ) {
                    result = true;
                }
            }
        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
        }
        return result;
    }


    @Override
    public boolean playAd() {
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return false;
        }

        try {
            if ( isReadyAd() == false ) {
                return false;
            }

            // default finish state, until the reward listener reports otherwise
            lastFinishState = RewardedVideoFinishState.SKIPPED;

            // Each reward callback overwrites lastFinishState, and adHidden reports whatever value
            // it holds at that moment. A verified reward gives COMPLETED; over quota, rejection or
            // failed validation give ERROR; a decline, or no reward callback at all, leaves
            // SKIPPED.
            mCacheAdInstance.show(Controller.getAppContext(),
                    new AppLovinAdRewardListener() {
                        @Override public void userRewardVerified(AppLovinAd appLovinAd, Map map) { lastFinishState = RewardedVideoFinishState.COMPLETED; }
                        @Override public void userOverQuota(AppLovinAd appLovinAd, Map map) { lastFinishState = RewardedVideoFinishState.ERROR; }
                        @Override public void userRewardRejected(AppLovinAd appLovinAd, Map map) { lastFinishState = RewardedVideoFinishState.ERROR; }
                        @Override public void validationRequestFailed(AppLovinAd appLovinAd, int i) { lastFinishState = RewardedVideoFinishState.ERROR; }
                        @Override public void userDeclinedToViewAd(AppLovinAd appLovinAd) { lastFinishState = RewardedVideoFinishState.SKIPPED; }
                    },
                    null,
                    new AppLovinAdDisplayListener() {
                        @Override
                        public void adDisplayed(AppLovinAd appLovinAd) {
                            MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
                        }

                        @Override
                        public void adHidden(AppLovinAd appLovinAd) {
                            MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState, 0, "");
                            // The object is dropped after the close event, so the next precacheAd
                            // creates a new one instead of reusing the shown ad.
                            destroyAd();
                        }
                    },
                    new AppLovinAdClickListener() {
                        @Override
                        public void adClicked(AppLovinAd appLovinAd) {
                            MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
                        }
                    });
            // True only means show was called. The finish state arrives later with the close
            // event.
            return true;

        } catch (Exception e) {
            Logger.exception(TAG, "playAd", e);
        }
        return false;
    }

    @Override
    public void destroyAd() {
        try {
            // Only the reference is cleared and no SDK cleanup call is made. This also runs when
            // the provider is uninitialized.
            if (mCacheAdInstance != null) {
                mCacheAdInstance = null;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "destroyAd", e);
        }
    }


}
