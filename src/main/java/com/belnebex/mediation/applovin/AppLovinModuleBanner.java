/*
 * Shows AppLovin banner ads through one shared instance that holds at most one AppLovinAdView at a
 * time. loadAd checks SDK initialization, the config flag, the app context and the silent state,
 * then picks an ad size from the shared banner settings. It replaces any earlier view, hands the
 * new view to AdBannerHolder and starts loading. The view's load and click callbacks come back to
 * this same object and are forwarded to MediationEventsGate; a load failure also records its code
 * in hlpSilent. destroyAd removes the view from the holder, detaches its listeners and destroys
 * it.
 */
package com.belnebex.mediation.applovin;

import com.applovin.adview.AppLovinAdView;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.utils.HlpSilent;

public class AppLovinModuleBanner implements MediationModuleBanner, AppLovinAdLoadListener, AppLovinAdClickListener {

    // const
    private static final String TAG = "Mediation.AppLovin.Banner";
    private static final AdNetwork adNetwork = AdNetwork.APPLOVIN;

    // singleton
    private static AppLovinModuleBanner sInstance = null;

    // object
    private final HlpSilent hlpSilent = new HlpSilent();
    /**
     * The view currently placed in the banner container. It is null before the first load, after
     * destroyAd, or when the holder refused the view.
     */
    private AppLovinAdView mBannerView = null;



    // singleton
    public static synchronized AppLovinModuleBanner getInstance(){
        if ( sInstance == null ) {
            sInstance = new AppLovinModuleBanner();
        }
        return sInstance;
    }

    // private impl
    private AppLovinModuleBanner(){
        super();
    }

    @Override
    public boolean loadAd() {
        // Returns true only when a load was actually started. Every early exit, a refused
        // container add and any exception give false.
        boolean result = false;
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return result;
        }

        try {
            if ( Cfg.AppLovin_bannerEnabled == false || Controller.getAppContext() == null ) {
                return result;
            }
            // After a load failure hlpSilent may report silent, and this check stops further
            // requests to the network while it does.
            if ( hlpSilent.isSilent() ) {
                Logger.debug(TAG, "loadAd", "Ignore, because has silent-state");
                return result;
            }

            AppLovinSdk appLovinSdk = AppLovinProvider.getAppLovinSdkInstance();
            if ( appLovinSdk == null ) {
                return result;
            }

            // get AppLovin ad-size
            AppLovinAdSize bannerSize = AppLovinAdSize.BANNER;
            // Only the 90-height banner setting maps to LEADER. Any other value falls through to
            // default and keeps BANNER.
            switch (AdBannerIn.getInstance().getBannerSize()) {
                case BANNER_HEIGHT_90:
                    bannerSize = AppLovinAdSize.LEADER;
                    break;
                default:
                    break;
            }

            // A new view is created on each call; any earlier one is destroyed first.
            destroyAd();
            mBannerView = new AppLovinAdView(appLovinSdk, bannerSize, Controller.getAppContext());
            // The view must be in the container before loading starts. When the holder refuses it,
            // the field is cleared so that destroyAd will not try to drop or destroy a view that
            // was never added.
            if ( AdBannerHolder.getInstance().addBannerView(mBannerView) == false ) {
                // banner-view could not be added to the container
                mBannerView = null;
                return result;
            }

            // add listeners to banner-view
            mBannerView.setAdLoadListener(this);
            mBannerView.setAdClickListener(this);

            // start-loading ad
            mBannerView.loadNextAd();
            // The start event is sent only after loadNextAd returned without throwing, so the gate
            // never gets a start event for a request that failed to launch.
            MediationEventsGate.getInstance().onBannerAdStartLoading(adNetwork);

            result = true;
        } catch (Exception e) {
            Logger.exception(TAG, "loadAd", e);
            // Dropping the reference on failure means the next loadAd starts from an empty slot.
            mBannerView = null;
        }

        return result;
    }

    @Override
    public void destroyAd() {
        // While the provider is uninitialized this returns at once and keeps the current view
        // reference.
        if (AppLovinProvider.getInstance().isInitialized() == false) {
            return;
        }
        try {
            // The view is removed from the container first, even when the field is null. Its
            // listeners are then cleared so that no late callback reaches this shared instance
            // after destroy.
            AdBannerHolder.getInstance().dropBannerView(mBannerView);

            if ( mBannerView != null ) {
                mBannerView.setAdLoadListener(null);
                mBannerView.setAdClickListener(null);
                mBannerView.destroy();
                mBannerView = null;
            }
        } catch (Exception e) {
            Logger.exception(TAG, "destroyAd", e);
            mBannerView = null;
        }
    }

    // --------------------------------------------
    // AppLovin - listener for banner-view
    // --------------------------------------------

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        MediationEventsGate.getInstance().onBannerAdLoaded(adNetwork);
    }

    @Override
    public void failedToReceiveAd(int code) {
        // The failure code goes to hlpSilent before the event is sent. Any loadAd made in reaction
        // to the failure event therefore already sees the updated silent state.
        hlpSilent.fixAsSilent(adNetwork, AdModule.BANNER, code);
        MediationEventsGate.getInstance().onBannerAdFailedToLoad(adNetwork, code, "");
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        MediationEventsGate.getInstance().onBannerAdClicked(adNetwork);
    }

}
