/*
 * Runs AdColony rewarded video as one shared module, using the SDK's interstitial request with the
 * confirmation and results dialogs turned off. precacheAd requests an ad for the rewarded zone,
 * the listener callbacks store the filled ad, and playAd shows it after registering this object as
 * the SDK's reward listener. The outcome of a play is kept in three fields: playAd resets them to
 * a skipped, zero-reward result, onReward overwrites them if the SDK reports a reward, and
 * onClosed hands whatever they hold to MediationEventsGate before dropping the ad. As in the
 * interstitial module, isAdCachingNow blocks overlapping requests. The ad methods act only once
 * AdColonyProvider reports the SDK as initialized.
 */
package com.belnebex.mediation.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;

/**
 * AdColony RewardedVideo module.
 */
public class AdColonyModuleRewardedVideo
        extends AdColonyInterstitialListener
        implements MediationModuleRewardedVideo, AdColonyRewardListener {

    private final static String TAG = "Mediation.AdColony.RewardedVideo";
    private final static int kERROR_CODE_FAILED_LOAD = 500;
    /**
     * 500 is sent for a no-fill and 501 for an ad found expired. They are the same values the
     * interstitial module uses.
     */
    private final static int kERROR_CODE_AD_EXPIRED  = 501;

    private final static AdNetwork adNetwork = AdNetwork.ADCOLONY;
    /**
     * Lazily created by getInstance. This one object is both the request listener and the reward
     * listener, so it sees the whole life of a play.
     */
    private static AdColonyModuleRewardedVideo sInstance = null;

    /**
     * Set after a no-fill. While it reports silent, precacheAd skips requests.
     */
    private final HlpSilent hlpSilent = new HlpSilent();
    private AdColonyInterstitial adColonyRewardedVideo = null;
    /**
     * True from sending a request until it is answered or throws. It stops overlapping requests.
     */
    private boolean isAdCachingNow = false;

    /**
     * Outcome of the current play, reset by playAd, filled by onReward and read by onClosed.
     */
    private RewardedVideoFinishState lastFinishState;
    private int lastRewardAmount;
    private String lastRewardCurrency;


    // singleton
    public static synchronized AdColonyModuleRewardedVideo getInstance() {
        if (sInstance == null) {
            sInstance = new AdColonyModuleRewardedVideo();
        }
        return sInstance;
    }

    private AdColonyModuleRewardedVideo() {
    }


    /* ****************************
     * Implemented interface methods
     * ****************************/

    @Override
    public void precacheAd() {
        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                // If the held ad has expired, isReadyAd drops it and returns false, so a new
                // request can go out in this call.
                if (!isAdCachingNow && !isReadyAd()) {
                    if (UtilsString.isNullOrEmpty(Cfg.AdColony_rewardedVideoZoneId)) {
                        // skip caching ad if id wasn't set
                        return;
                    }
                    if (hlpSilent.isSilent()) {
                        Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                        return;
                    }

                    isAdCachingNow = true;
                    // Turns off the SDK's dialogs before and after the video, so the play goes
                    // straight to the ad and back.
                    AdColonyAdOptions adOptions = new AdColonyAdOptions()
                            .enableConfirmationDialog(false)
                            .enableResultsDialog(false);
                    // The request passes this object as listener, so the answer comes back through
                    // onRequestFilled or onRequestNotFilled.
                    AdColony.requestInterstitial(Cfg.AdColony_rewardedVideoZoneId, this, adOptions);
                    MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);
                }

            } catch (Exception ex) {
                Logger.exception(TAG, "precacheAd", ex);
                isAdCachingNow = false;
            }
        }
    }

    @Override
    public boolean isReadyAd() {
        boolean result = false;

        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                if (adColonyRewardedVideo != null) {
                    // An expired ad is reported as failed, and onExpiring clears it, so the caller
                    // sees false.
                    if (adColonyRewardedVideo.isExpired()) {
                        onExpiring(adColonyRewardedVideo);
                    } else {
                        result = true;
                    }
                }

            } catch (Exception ex) {
                Logger.exception(TAG, "isReadyAd", ex);
            }
        }

        return result;
    }

    @Override
    public boolean playAd() {
        boolean result = false;

        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                if (isReadyAd()) {
                    // AdColony.setRewardListener is a global setter. Setting it just before each
                    // play makes sure the reward of this play reaches onReward.
                    AdColony.setRewardListener(this);
                    // These are the defaults for a play with no reward callback. If onReward never
                    // fires, onClosed reports SKIPPED, 0 and an empty currency.
                    lastFinishState = RewardedVideoFinishState.SKIPPED;
                    lastRewardAmount = 0;
                    lastRewardCurrency = "";
                    // The fields are reset before show(), so a reward arriving during the play is
                    // not overwritten.
                    result = adColonyRewardedVideo.show();
                }

            } catch (Exception ex) {
                Logger.exception(TAG, "playAd", ex);
            }
        }

        return result;
    }

    @Override
    public void destroyAd() {
        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                // Clearing the flag too lets precacheAd send a new request right away.
                adColonyRewardedVideo = null;
                isAdCachingNow = false;

            } catch (Exception ex) {
                Logger.exception(TAG, "destroyAd", ex);
            }
        }
    }


    /* *******************************
     * AdColony listener (rewardedVideo)
     * *******************************/

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        try {
            adColonyRewardedVideo = ad;
            MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);

        } catch (Exception ex) {
            Logger.exception(TAG, "onRequestFilled", ex);
        }

        // Reset outside the try, so a throwing events gate cannot leave the module stuck as
        // caching.
        isAdCachingNow = false;
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        try {
            adColonyRewardedVideo = null;
            // Marks the module silent with the failed-load code. Until hlpSilent clears,
            // precacheAd won't request.
            hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, kERROR_CODE_FAILED_LOAD);
            MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(
                    adNetwork, kERROR_CODE_FAILED_LOAD, "NotFilled");

        } catch (Exception ex) {
            Logger.exception(TAG, "onRequestNotFilled", ex);
        }

        isAdCachingNow = false;
    }

    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(
                adNetwork, kERROR_CODE_AD_EXPIRED, "Expired");
        // Clears the ad and the caching flag, so isReadyAd is false and a new request is allowed.
        destroyAd();
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        // Reports the state left by playAd and onReward. For example, a play closed before any
        // reward gives SKIPPED, 0 and "".
        MediationEventsGate.getInstance().onRewardedVideoAdClosed(
                adNetwork,
                lastFinishState,
                lastRewardAmount,
                lastRewardCurrency);
        // The ad is dropped after each play, so the next precacheAd must load a new one.
        destroyAd();
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
    }

    // unused listener methods
    public void onLeftApplication(AdColonyInterstitial ad) {  }
    public void onAudioStopped(AdColonyInterstitial ad) { }
    public void onAudioStarted(AdColonyInterstitial ad) { }
    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) { }


    /* ****************************
     * AdColony listener (RewardedVideo)
     * ****************************/

    public void onReward(AdColonyReward reward) {
        // If success() is false, the state becomes ERROR, not SKIPPED. A successful reward of 10
        // named coins makes onClosed report COMPLETED, 10, coins.
        lastFinishState = reward.success() ?
                RewardedVideoFinishState.COMPLETED :
                RewardedVideoFinishState.ERROR;
        lastRewardAmount = reward.getRewardAmount();
        lastRewardCurrency = reward.getRewardName();
    }

}
