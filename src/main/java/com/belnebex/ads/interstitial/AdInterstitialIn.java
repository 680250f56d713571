/*
 * Shows interstitial ads from an ordered queue of ad networks held in Cfg, asking Mediation for
 * each network's module. Each tick from the controller calls onExecTickLogic, which precaches
 * through every available module once the sync timeout has passed. isReady walks the queue in
 * order, and showAd shows through the first module that accepts. lastAdShowedTsMs is set only
 * after a successful show and feeds the pace check; the sleep check measures from when the
 * Controller singleton was created.
 */
package com.belnebex.ads.interstitial;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.UtilsDateTime;

public class AdInterstitialIn implements IActivityEvents, ITickEvents, AdInterstitialEvents {
    private static final String TAG = "Ads.AdInterstitialIn";
    private static AdInterstitialIn sInstance = null;

    /**
     * Stays zero until a precache pass completes; a pass that throws leaves it unchanged, so the
     * next tick retries.
     */
    private long lastSyncCacheTsMs = 0;
    /**
     * Zero means no ad has been shown yet, which switches the pace check off.
     */
    private long lastAdShowedTsMs = 0;

    public static synchronized AdInterstitialIn getInstance() {
        if(sInstance==null) sInstance = new AdInterstitialIn();
        return sInstance;
    }

    private AdInterstitialIn() {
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
        // For example, with a sync timeout of 30 this is false on every tick until 30 seconds
        // after the last completed pass.
        if(UtilsDateTime.getSecondsAfterTsMs(lastSyncCacheTsMs) >= Cfg.InterstitialSyncCacheTimeout) {
            precacheAds();
        }
    }

    /**
     * AdInterstitialEvents
     */

    @Override
    public void onInterstitialAdStartCache(AdNetwork adNetwork) { }

    @Override
    public void onInterstitialAdLoaded(AdNetwork adNetwork) { }

    @Override
    public void onInterstitialAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) { }

    @Override
    public void onInterstitialAdOpened(AdNetwork adNetwork) { }

    @Override
    public void onInterstitialAdClosed(AdNetwork adNetwork) { }

    @Override
    public void onInterstitialAdClicked(AdNetwork adNetwork) { }


    /**
     * Action
     */

    void precacheAds() {
        try {
            // An empty queue returns without stamping lastSyncCacheTsMs, so every tick checks
            // again until networks are configured.
            if(Cfg.InterstitialAdNetworksQueue.size()==0) return;

            for(int i=0; i < Cfg.InterstitialAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.InterstitialAdNetworksQueue.get(i);
                MediationModuleInterstitial moduleAdInterstitial = Mediation.getInstance().getModuleInterstitial(adNetwork);
                // A network for which Mediation has no module is skipped rather than ending the
                // pass.
                if(moduleAdInterstitial!=null) {
                    moduleAdInterstitial.precacheAd();
                }
            }
            this.lastSyncCacheTsMs = UtilsDateTime.getTsMsNow();
        } catch (Exception e) {
            Logger.exception(TAG, "precacheAds", e);
        }
    }

    boolean isReady(boolean isForce) {
        try {
            if(Cfg.InterstitialAdNetworksQueue.size()==0) {
                Logger.debug(TAG, "isReady", "NO! AdNetwork queue is empty");
                return false;
            }

            // Forced calls skip both timing gates but still need a module with a ready ad.
            if(!isForce) {
                // A sleep timeout of zero or less disables the start-up delay; with 60, readiness
                // is false until 60 seconds after the Controller singleton was built.
                if(Cfg.InterstitialSleepTimeout > 0) {
                    float secondsAfterSessionInit = Controller.getInstance().getSecondsSinceInitialized();
                    if(secondsAfterSessionInit < Cfg.InterstitialSleepTimeout) {
                        Logger.debug(TAG, "isReady", "NO! Seconds since BelneBex init=" + secondsAfterSessionInit + ", but sleepTimeout=" + Cfg.InterstitialSleepTimeout);
                        return false;
                    }
                }
                // For example, with a pace of 45 and an ad shown 30 seconds ago, readiness stays
                // false for another 15 seconds.
                if((lastAdShowedTsMs > 0) && (Cfg.InterstitialPaceTimeout > 0)) {
                    float secondsAfterLastAdShowed = UtilsDateTime.getSecondsAfterTsMs(lastAdShowedTsMs);
                    if(secondsAfterLastAdShowed < Cfg.InterstitialPaceTimeout) {
                        Logger.debug(TAG, "isReady", "NO! Seconds since last ad showed=" + secondsAfterLastAdShowed + ", but paceTimeout=" + Cfg.InterstitialPaceTimeout);
                        return false;
                    }
                }
            }

            // Returns true as soon as any module, in queue order, reports a ready ad.
            for(int i=0; i < Cfg.InterstitialAdNetworksQueue.size(); i++) {
                AdNetwork adNetwork = Cfg.InterstitialAdNetworksQueue.get(i);

                MediationModuleInterstitial moduleAdInterstitial = Mediation.getInstance().getModuleInterstitial(adNetwork);

                if(moduleAdInterstitial!=null) {
                    if(moduleAdInterstitial.isReadyAd()) {
                        Logger.debug(TAG, "isReady", "YES > AdNetwork["+adNetwork.toString()+"]");
                        return true;
                    }
                }
            }

            Logger.debug(TAG, "isReady", "NO");
            return false;

        } catch (Exception e) {
            // Any exception is logged and reported as not ready.
            Logger.exception(TAG, "isReady", e);
        }
        return false;
    }

    boolean showAd(boolean isForce) {
        try {
            // Readiness is checked again here, so a show also enforces the timing gates unless
            // forced.
            if(isReady(isForce)) {
                // A module that declines to show lets the next one in the queue try.
                for(int i=0; i < Cfg.InterstitialAdNetworksQueue.size(); i++) {
                    AdNetwork adNetwork = Cfg.InterstitialAdNetworksQueue.get(i);

                    MediationModuleInterstitial moduleAdInterstitial = Mediation.getInstance().getModuleInterstitial(adNetwork);

                    if(moduleAdInterstitial!=null) {
                        if(moduleAdInterstitial.showAd()) {
                            // Only a successful show restarts the pace window.
                            this.lastAdShowedTsMs = UtilsDateTime.getTsMsNow();
                            Logger.debug(TAG, "showAd", "YES > AdNetwork["+adNetwork.toString()+"]");
                            return true;
                        }
                    }
                }

                // Reached when every module declined; the pace timestamp stays unchanged.
                Logger.debug(TAG, "showAd", "Failed to show Ad");
            }
        } catch (Exception e) {
            Logger.exception(TAG, "showAd", e);
        }
        return false;
    }
}
