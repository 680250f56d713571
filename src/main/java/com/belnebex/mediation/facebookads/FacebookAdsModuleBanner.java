/*
 * Wraps a single SDK banner view as the banner module of the mediation layer. loadAd proceeds only
 * if the provider is initialized, a placement id and app context exist, and HlpSilent is not
 * silent. It then destroys any previous view, builds a new AdView sized from AdBannerIn, hands it
 * to AdBannerHolder, and starts loading with this object as listener. The listener callbacks
 * forward loaded, failed and clicked events to MediationEventsGate. Failures also feed HlpSilent,
 * which can block later loads. mBannerView is the state that loadAd and destroyAd share.
 */
package com.belnebex.mediation.facebookads;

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
import com.belnebex.utils.UtilsString;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

/**
 * Implements AdListener itself so the one singleton receives callbacks from whichever view it
 * created last.
 */
public class FacebookAdsModuleBanner implements MediationModuleBanner, AdListener {

    // Const
    private static final String TAG                 = "Mediation.FacebookAds.Banner";
    private static final AdNetwork adNetwork        = AdNetwork.FACEBOOK_ADS;

    // HlpSilent
    private final HlpSilent hlpSilent = new HlpSilent();

    // AdBanner instance
    private AdView mBannerView = null;

    // Singleton
    private static FacebookAdsModuleBanner sInstance = null;
    /**
     * Lazily created under a lock so concurrent first calls share one instance, and with it one
     * mBannerView and one silent state.
     */
    public static synchronized FacebookAdsModuleBanner getInstance() {
        if( sInstance == null ) {
            sInstance = new FacebookAdsModuleBanner();
        }
        return sInstance;
    }
    private FacebookAdsModuleBanner() {
        super();
    }

    // Load Ad
    @Override
    public boolean loadAd() {
        // Stays false unless a load was actually issued: not initialized, empty placement, no
        // context, silent state, holder refusal and exceptions all return false.
        boolean result = false;
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                if( !UtilsString.isNullOrEmpty(Cfg.FacebookAds_bannerPlacementId) && (Controller.getAppContext() != null) ) {
                    // Silent state is set through fixAsSilent in onError, so an earlier load
                    // failure can suppress this request.
                    if( hlpSilent.isSilent() ) {
                        Logger.debug(TAG, "loadAd", "Ignore, because has silent-state");
                    } else {
                        AdSize bannerSize;
                        // Only BANNER_HEIGHT_90 gets the 90 size; BANNER_HEIGHT_50 and any other
                        // value fall through to the 50 size.
                        switch( AdBannerIn.getInstance().getBannerSize() ) {
                            case BANNER_HEIGHT_90:      bannerSize = AdSize.BANNER_HEIGHT_90;      break;
                            case BANNER_HEIGHT_50:
                            default:                    bannerSize = AdSize.BANNER_HEIGHT_50;      break;
                        }
                        // The old view must leave the holder and be destroyed before the field is
                        // overwritten, or it would stay attached with this listener still set.
                        destroyAd();
                        mBannerView = new AdView(Controller.getAppContext(), Cfg.FacebookAds_bannerPlacementId, bannerSize);
                        // If the holder refuses the view, the field is cleared so destroyAd never
                        // handles a view the holder does not own; no listener is set and false is
                        // returned.
                        if( !AdBannerHolder.getInstance().addBannerView(mBannerView) ) {
                            mBannerView = null;
                        } else {
                            // The listener is attached before loadAd so that every callback from
                            // this load reaches the gate.
                            mBannerView.setAdListener(this);
                            mBannerView.loadAd();
                            MediationEventsGate.getInstance().onBannerAdStartLoading(adNetwork);
                            result = true;
                        }
                    }
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "loadAd", e);
                // Cleared so the next loadAd or destroyAd does not act on a view whose setup
                // failed midway.
                mBannerView = null;
            }
        }
        return result;
    }

    // Destroy Ad
    @Override
    public void destroyAd() {
        // Does nothing until the provider is initialized.
        if( FacebookAdsProvider.getInstance().isInitialized() ) {
            try {
                // The view is dropped from the holder first, then its listener is cleared so a
                // late callback cannot reach the gate, and only then is it destroyed.
                AdBannerHolder.getInstance().dropBannerView(mBannerView);
                if( mBannerView != null ) {
                    mBannerView.setAdListener(null);
                    mBannerView.destroy();
                    mBannerView = null;
                }
            } catch( Exception e ) {
                Logger.exception(TAG, "destroyAd", e);
                mBannerView = null;
            }
        }
    }

    // Events
    @Override
    public void onAdLoaded(Ad ad) {
        MediationEventsGate.getInstance().onBannerAdLoaded(adNetwork);
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        try {
            // The error code goes to HlpSilent before reporting, and HlpSilent decides from it
            // whether loadAd should go quiet; the try keeps a failure here from propagating into
            // the SDK callback.
            hlpSilent.fixAsSilent(adNetwork, AdModule.BANNER, adError.getErrorCode());
            MediationEventsGate.getInstance().onBannerAdFailedToLoad(adNetwork, adError.getErrorCode(), adError.getErrorMessage());
        } catch( Exception e ) {
            Logger.exception(TAG, "onError", e);
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        MediationEventsGate.getInstance().onBannerAdClicked(adNetwork);
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

}
