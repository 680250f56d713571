/*
 * Tracks one active banner, driven by periodic tick calls, activity destroy, and load callbacks
 * from mediation modules. While activated, each tick tries to start a load, taking ad networks off
 * a queue that is refilled from Cfg.BannerAdNetworksQueue. A loaded banner is destroyed once it
 * has been shown for Cfg.BannerForcedRefresh seconds, so a later tick can load a new one. While
 * deactivated, each tick destroys whatever is active. The flags activeBanner_isLoading and
 * activeBanner_isLoaded move from idle to loading to loaded, and destroyActiveBannerIfAllow
 * returns them to idle.
 */
package com.belnebex.ads.banner;

import android.support.annotation.NonNull;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;
import com.belnebex.mediation.Mediation;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.utils.UtilsDateTime;

import java.util.Vector;

public class AdBannerIn implements
        IActivityEvents,
        ITickEvents,
        AdBannerEvents {

    private static final String TAG = "Ads.AdBannerIn";

    private static AdBannerIn sInstance = null;

    public static synchronized AdBannerIn getInstance() {
        if (sInstance == null) {
            sInstance = new AdBannerIn();
        }
        return sInstance;
    }

    private AdBannerIn() {
    }

    // - dynamic section
    private boolean isAdBannerActivated = false; // main flag. Used as condition to request and keep a banner

    /**
     * This default is overwritten only when startRequestAndShowBanner switches the banner on. A
     * start call made while already active keeps the earlier size.
     */
    private AdBanner.UniversalBannerSize bannerSize = AdBanner.UniversalBannerSize.BANNER_HEIGHT_50;

    /**
     * The networks still to try. Entries are taken from the front, and the queue is refilled only
     * when empty, so successive loads continue through the list. With config [A, B, C], if A
     * loads, the next request after a refresh starts from B.
     */
    private final Vector<AdNetwork> adNetworksQueue = new Vector<>();

    /**
     * UNDEFINED means no module currently holds a banner; destroyActiveBannerIfAllow uses this to
     * decide whether to call destroyAd.
     */
    private AdNetwork activeBanner_adNetwork = AdNetwork.UNDEFINED;
    private boolean activeBanner_isLoading = false;
    private boolean activeBanner_isLoaded = false;
    /**
     * A millisecond timestamp of the last successful load, used to measure how long the banner has
     * been shown.
     */
    private long activeBanner_didLoadedAtTs = 0;

    /***
     * ITickEvents
     */
    @Override
    public void onExecTickLogic() {
        if (isAdBannerActivated) {
            // Called on every active tick; it does nothing while a banner is loading or already
            // loaded.
            requestNewBannerIfAllow();
            if (activeBanner_isLoaded) {
                float secondsBannerShowed = UtilsDateTime.getSecondsAfterTsMs(activeBanner_didLoadedAtTs);
                // For example, with BannerForcedRefresh at 30, the first tick at or after 30
                // seconds destroys the banner, and the next tick requests a new one.
                if (Cfg.BannerForcedRefresh > 0 && secondsBannerShowed >= Cfg.BannerForcedRefresh) {
                    destroyActiveBannerIfAllow();
                }
            }
        }
        else {
            // Runs on every inactive tick; once nothing is active it only resets the two flags.
            destroyActiveBannerIfAllow();
        }
    }

    /***
     * IActivityEvents
     */
    @Override
    public void onActivityCreate() {
        AdBannerHolder.getInstance().onActivityCreate();
    }

    @Override
    public void onActivityResume() {
        AdBannerHolder.getInstance().onActivityResume();
    }

    @Override
    public void onActivityPause() {
        AdBannerHolder.getInstance().onActivityPause();
    }

    @Override
    public void onActivityDestroy() {
        // The banner is destroyed before the holder drops its layout reference.
        destroyActiveBannerIfAllow();
        AdBannerHolder.getInstance().onActivityDestroy();
    }


    /***
     * Actions
     */
    public void startRequestAndShowBanner(@NonNull AdBanner.UniversalBannerSize bannerSize) {
        // Repeated start calls are ignored, and the tick logic runs at once instead of waiting for
        // the next tick.
        if (!this.isAdBannerActivated) {
            this.isAdBannerActivated = true;
            this.bannerSize = bannerSize;
            onExecTickLogic();
        }
    }

    public void stopRequestsAndHideBanner() {
        if (this.isAdBannerActivated) {
            this.isAdBannerActivated = false;
            onExecTickLogic();
        }
    }

    /***
     * GET
     */
    public AdBanner.UniversalBannerSize getBannerSize() {
        return this.bannerSize;
    }


    /***
     * Local methods
     */

    void requestNewBannerIfAllow() {
        if (activeBanner_isLoading) {
            /* Banner is loading now */
        }

        else if (activeBanner_isLoaded) {
            /* Banner is loaded already. Current banner is destroyed later if allowed (expire by timeout or destroy is allowed) */
        }

        else {
            // activeBanner_isLoading == false && activeBanner_isLoaded == false =>
            // try to start banner load if possible
            try {
                if (this.adNetworksQueue.size() == 0) {
                    /* adNetworksQueue is empty. Fillup it from project config */

                    if (Cfg.BannerAdNetworksQueue.size() == 0) {
                        // With no configured networks, the state stays idle and the loading flag
                        // is never set.
                        return;
                    }

                    this.adNetworksQueue.addAll(Cfg.BannerAdNetworksQueue);
                }

                this.activeBanner_adNetwork = AdNetwork.UNDEFINED;
                // Marked as loading before trying any module, so the next tick does not start a
                // second request while this one is pending.
                this.activeBanner_isLoading = true;

                while (this.adNetworksQueue.size() > 0) {
                    AdNetwork adNetwork = this.adNetworksQueue.elementAt(0);
                    this.adNetworksQueue.removeElementAt(0);

                    MediationModuleBanner mm = Mediation.getInstance().getModuleBanner(adNetwork);
                    if (mm != null) {
                        // A true result stops the scan and records the network. A false result, or
                        // a missing module, moves on to the next entry; the current entry has
                        // already been removed either way.
                        if (mm.loadAd()) {
                            this.activeBanner_adNetwork = adNetwork;
                            break;
                        }
                    }
                }

                // Every queued network was tried and the queue is now empty, so the next tick
                // refills it from config and starts over.
                if (this.activeBanner_adNetwork == AdNetwork.UNDEFINED) {
                    // no ad network in adNetworksQueue is ready to use
                    // so log, turn-off 'activeBanner_isLoading' and allow next attempt
                    this.activeBanner_isLoading = false;
                    Logger.debug(TAG, "requestNewBannerIfAllow", "Failed to find ready-to-use AdNetwork");
                }
            } catch (Exception e) {
                Logger.exception(TAG, "requestNewBannerIfAllow", e);
                this.activeBanner_isLoading = false;
            }
        }
    }

    void destroyActiveBannerIfAllow() {
        // destroyAd is skipped when no network is recorded, but both flags are reset in every
        // case.
        if (this.activeBanner_adNetwork != AdNetwork.UNDEFINED) {
            Logger.debug(TAG, "destroyActiveBannerIfAllow", "Executed for AdNetwork[" + this.activeBanner_adNetwork.toString() + "]");
            MediationModuleBanner mm = Mediation.getInstance().getModuleBanner(this.activeBanner_adNetwork);
            if (mm != null) {
                mm.destroyAd();
            }
            this.activeBanner_adNetwork = AdNetwork.UNDEFINED;
        }
        this.activeBanner_isLoading = false;
        this.activeBanner_isLoaded = false;
    }


    /**
     * AdBannerEvents
     */

    @Override
    public void onBannerAdStartLoading(AdNetwork adNetwork) {

    }

    @Override
    public void onBannerAdLoaded(AdNetwork adNetwork) {
        this.activeBanner_isLoading = false;
        // A load that completes after stopRequestsAndHideBanner is destroyed immediately instead
        // of being shown.
        if (this.isAdBannerActivated) {
            this.activeBanner_isLoaded = true;
            this.activeBanner_didLoadedAtTs = UtilsDateTime.getTsMsNow();
        }
        else {
            destroyActiveBannerIfAllow();
        }
    }

    @Override
    public void onBannerAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) {
        // A failed load clears the active network, so the next tick moves on to the next queued
        // network.
        this.activeBanner_isLoading = false;
        destroyActiveBannerIfAllow();
    }

    @Override
    public void onBannerAdClicked(AdNetwork adNetwork) {

    }
}
