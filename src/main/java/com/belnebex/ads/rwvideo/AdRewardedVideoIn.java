/*
 * Plays rewarded videos from the ordered network queue in Cfg through Mediation's per-network
 * modules and hands the close result to a caller-supplied listener. Each tick precaches through
 * every available module once the sync timeout has passed. isReady and playVideo scan the queue in
 * order and use the first module that is ready or that starts playing. There is no sleep or pace
 * gate here. The only state kept between calls is the pending listener and the time of the last
 * precache.
 */
package com.belnebex.ads.rwvideo;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.UtilsDateTime;

public class AdRewardedVideoIn implements IActivityEvents, ITickEvents, AdRewardedVideoEvents {
    private static final String TAG = "Ads.AdRewardedVideoIn";
    private static AdRewardedVideoIn sInstance = null;

    /**
     * Listener of the play in progress: playVideo sets it before playing, and it is cleared on
     * close, on a failed start or on an exception.
     */
    private AdRewardedVideoListener adRewardedVideoListener = null;
    /**
     * Stays zero until a precache pass completes without throwing.
     */
    private long lastSyncCacheTsMs = 0;

    public static synchronized AdRewardedVideoIn getInstance() {
        if(sInstance==null) sInstance = new AdRewardedVideoIn();
        return sInstance;
    }

    private AdRewardedVideoIn() {
    }

    /**
     * Activity Events
     */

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

    /**
     * Tick Events
     */

    @Override
    public void onExecTickLogic() {
        // Once the rewarded-video sync timeout has elapsed since the last completed pass, every
        // available module is asked to precache again.
        if(UtilsDateTime.getSecondsAfterTsMs(lastSyncCacheTsMs) >= Cfg.RewardedVideoSyncCacheTimeout) {
            precacheAds();
        }
    }

    /**
     * AdRewardedVideoEvents
     */

    @Override
    public void onRewardedVideoAdStartCache(AdNetwork adNetwork) { }

    @Override
    public void onRewardedVideoAdLoaded(AdNetwork adNetwork) { }

    @Override
    public void onRewardedVideoAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) { }

    @Override
    public void onRewardedVideoAdOpened(AdNetwork adNetwork) { }

    /**
     * The listener is called at most once per play; it is cleared before the call, so a later
     * close without a new playVideo reaches nobody and a video the listener starts keeps its own.
     */
    @Override
    public void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState rewardedVideoFinishState, int rewardValue, String rewardLabel) {
        if(this.adRewardedVideoListener!=null) {
            AdRewardedVideoListener listener = this.adRewardedVideoListener;
            this.adRewardedVideoListener = null;
            listener.onRewardedVideoAdClosed(adNetwork, rewardedVideoFinishState, rewardValue, rewardLabel);
        }
    }

    @Override
    public void onRewardedVideoAdClicked(AdNetwork adNetwork) { }


    /**
     * Action
     */

    void precacheAds() {
        try {
            // With an empty queue nothing is stamped, so the check repeats on each tick.
            if(Cfg.RewardedVideoAdNetworksQueue.size()==0) return;

            for(int i=0; i < Cfg.RewardedVideoAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.RewardedVideoAdNetworksQueue.get(i);
                MediationModuleRewardedVideo moduleAdRewardedVideo = Mediation.getInstance().getModuleRewardedVideo(adNetwork);
                // Networks without a module are skipped and do not stop the pass.
                if(moduleAdRewardedVideo!=null) {
                    moduleAdRewardedVideo.precacheAd();
                }
            }
            this.lastSyncCacheTsMs = UtilsDateTime.getTsMsNow();
        } catch (Exception e) {
            Logger.exception(TAG, "precacheAds", e);
        }
    }

    boolean isReady() {
        try {
            if(Cfg.RewardedVideoAdNetworksQueue.size()==0) {
                Logger.debug(TAG, "isReady", "NO! AdNetwork queue is empty");
                return false;
            }

            // Readiness depends only on the modules: the first one in queue order with a ready ad
            // yields true.
            for(int i=0; i < Cfg.RewardedVideoAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.RewardedVideoAdNetworksQueue.get(i);

                MediationModuleRewardedVideo moduleAdRewardedVideo = Mediation.getInstance().getModuleRewardedVideo(adNetwork);

                if(moduleAdRewardedVideo!=null) {
                    if(moduleAdRewardedVideo.isReadyAd()) {
                        Logger.debug(TAG, "isReady", "YES > AdNetwork[" + adNetwork + "]");
                        return true;
                    }
                }
            }

            Logger.debug(TAG, "isReady", "NO");
            return false;

        } catch (Exception e) {
            // An exception is logged and counts as not ready.
            Logger.exception(TAG, "isReady", e);
        }
        return false;
    }

    boolean playVideo(AdRewardedVideoListener listener) {
        try {
            if(isReady()) {
                // Stored before any playAd call, so a close event that arrives while playAd is
                // still running already finds it.
                this.adRewardedVideoListener = listener;
                for(int i=0; i < Cfg.RewardedVideoAdNetworksQueue.size(); i++) {

                    AdNetwork adNetwork = Cfg.RewardedVideoAdNetworksQueue.get(i);
                    MediationModuleRewardedVideo moduleAdRewardedVideo = Mediation.getInstance().getModuleRewardedVideo(adNetwork);

                    if(moduleAdRewardedVideo!=null) {
                        // A module that fails to start hands the attempt on to the next one in the
                        // queue.
                        if(moduleAdRewardedVideo.playAd()) {
                            Logger.debug(TAG, "playVideo", "YES > AdNetwork["+adNetwork+"]");
                            return true;
                        }
                    }
                }

                // No module started, so the listener is dropped and will not receive a later
                // close.
                this.adRewardedVideoListener = null;
                Logger.debug(TAG, "playVideo", "Failed to start play rewarded Ad");
            }
        } catch (Exception e) {
            Logger.exception(TAG, "playVideo", e);
            // Cleared on exception too, so a failed call leaves no stale listener for the next
            // close.
            this.adRewardedVideoListener = null;
        }
        return false;
    }
}
