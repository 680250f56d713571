/*
 * Drives Chartboost rewarded videos for the mediation layer in the same way as the interstitial
 * module. It uses one lazily created instance, an isAdCachingNow flag shared by precacheAd and the
 * load callbacks, and package-private on* methods that ChartboostProvider calls from the SDK
 * callbacks. It also tracks the outcome of each play. playAd starts a play as skipped with no
 * reward, and onUserReward upgrades it to completed with the SDK's reward amount. The close is
 * then reported to MediationEventsGate either from a click that follows the reward or from the
 * later close callback.
 */
package com.belnebex.mediation.chartboost;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.Model.CBError;

public class ChartboostModuleRewardedVideo implements MediationModuleRewardedVideo {

    private static final String TAG = "Mediation.Chartboost.RewardedVideo";
    private static final AdNetwork adNetwork = AdNetwork.CHARTBOOST;

    private static ChartboostModuleRewardedVideo sInstance = null;
    public static synchronized ChartboostModuleRewardedVideo getInstance() {
        if (sInstance == null) {
            sInstance = new ChartboostModuleRewardedVideo();
        }
        return sInstance;
    }

    private final HlpSilent hlpSilent = new HlpSilent();

    /**
     * Set when a cache request is issued and cleared by either load callback or by a request that
     * throws; precacheAd returns early while it is set.
     */
    private boolean isAdCachingNow = false;

    // client API use this data in event onAdClosed()
    private RewardedVideoFinishState lastFinishState;
    /**
     * Both fields are reset only in playAd. A null state means there is no close to report: none
     * was played, or a click already reported it.
     */
    private int lastRewardAmount;

    private ChartboostModuleRewardedVideo() {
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
            if (UtilsString.isNullOrEmpty(Cfg.Chartboost_rewardedVideoPlacementId))
                return;  //ignore, if placementId is empty
            // An earlier load error passed to hlpSilent by onAdFailedToLoad can put this module
            // into the silent state, in which no cache request is made.
            if (hlpSilent.isSilent()) {
                Logger.debug(TAG, "precacheAd", "Ignore, because has" +
                        " silent-state");
                return;
            }

            // Raised before the SDK call and lowered again in the catch, so a request that throws
            // leaves precacheAd free to try again.
            isAdCachingNow = true;
            Chartboost.cacheRewardedVideo(Cfg.Chartboost_rewardedVideoPlacementId);
            MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);

        } catch (Exception e) {
            Logger.exception(TAG, "precacheAd", e);
            isAdCachingNow = false;
        }
    }

    @Override
    public boolean isReadyAd() {
        // Reports false when the SDK is not initialized, the rewarded placement id is empty, or
        // hasRewardedVideo throws.
        boolean result = false;
        if (!ChartboostProvider.getInstance().isInitialized())
            return result;  //ignore, sdk not initialized
        try {
            if (UtilsString.isNullOrEmpty(Cfg.Chartboost_rewardedVideoPlacementId))
                return result;  //ignore, if placementId is empty

            result = Chartboost.hasRewardedVideo(Cfg.Chartboost_rewardedVideoPlacementId);

        } catch (Exception e) {
            Logger.exception(TAG, "isReadyAd", e);
        }
        return result;
    }

    @Override
    public boolean playAd() {
        boolean isSuccessStart = false;
        if (!ChartboostProvider.getInstance().isInitialized())
            return isSuccessStart;  //ignore, sdk not initialized
        try {
            if (isReadyAd()) {
                // Each play begins as skipped with no reward, and these values are set before the
                // show call so any callback it triggers sees them. For example, a video watched to
                // the end with reward 10 closes as COMPLETED, 10, while one closed early closes as
                // SKIPPED, 0.
                lastFinishState = RewardedVideoFinishState.SKIPPED;
                lastRewardAmount = 0;

                Chartboost.showRewardedVideo(Cfg.Chartboost_rewardedVideoPlacementId);
                // True means only that the show request went to the SDK without throwing; the
                // opened event arrives later through didDisplayRewardedVideo.
                isSuccessStart = true;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "playAd", e);
        }
        return isSuccessStart;
    }

    @Override
    public void destroyAd() {}

    //region   Chartboost Provider Callbacks

    void onAdLoaded(String location) {
        MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
        // Cleared after the loaded event, so precacheAd called from a handler of that event still
        // returns early.
        isAdCachingNow = false;
    }

    void onAdFailedToLoad(String location, CBError.CBImpressionError error) {
        try {
            // The error's enum ordinal is the numeric code given both to the silent-state helper
            // and to the failure event.
            hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, error.ordinal());
            MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork,
                                                                            error.ordinal(),
                                                                            error.toString());
        } catch (Exception e) {
            Logger.exception(TAG, "onAdFailedToLoad", e);
        }
        // Cleared outside the try, so a failing handler does not leave precacheAd blocked.
        isAdCachingNow = false;
    }

    void onAdOpened(String location) {
        MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
    }

    void onAdClosed(String location) {
        // Null here means there is nothing to report: no play has started yet, or onAdClicked
        // already sent the close for this play. The text argument of the closed event is always
        // empty.
        if (lastFinishState != null)
            MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState,
                                                                      lastRewardAmount, "");
        destroyAd();
    }

    void onUserReward(String location, final int reward) {
        // Only records the outcome; nothing is sent until onAdClicked or onAdClosed reports the
        // close with these values.
        lastFinishState = RewardedVideoFinishState.COMPLETED;
        lastRewardAmount = reward;
    }

    void onAdClicked(String location) {
        MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
        // A click after the reward reports the close at once with the stored values. The state
        // is then cleared, so the later didCloseRewardedVideo does not report it again.
        if (lastFinishState == RewardedVideoFinishState.COMPLETED) {
            MediationEventsGate.getInstance().onRewardedVideoAdClosed(adNetwork, lastFinishState,
                                                              lastRewardAmount, "");
            lastFinishState = null;
        }
        destroyAd();
    }

    //endregion   Chartboost Provider Callbacks
}
