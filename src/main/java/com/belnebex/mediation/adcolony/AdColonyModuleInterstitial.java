/*
 * Wraps the AdColony SDK's interstitial flow as one shared module. precacheAd requests an ad for
 * the configured zone, the SDK answers through the listener callbacks inherited here, and the
 * filled ad is held until showAd plays it. Each step is reported to MediationEventsGate as
 * start-cache, loaded, failed, opened, clicked or closed. The held ad and the isAdCachingNow flag
 * are the shared state: the flag blocks a second request while one is pending, and it is cleared
 * when a request is filled, not filled or throws, and by destroyAd. precacheAd, isReadyAd, showAd
 * and destroyAd act only once AdColonyProvider reports the SDK as initialized.
 */
package com.belnebex.mediation.adcolony;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyZone;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;

/**
 * AdColony Interstitial module.
 */
public class AdColonyModuleInterstitial
        extends AdColonyInterstitialListener
        implements MediationModuleInterstitial {

    private final static String TAG = "Mediation.AdColony.Interstitial";
    /**
     * Codes this module passes to the events gate: 500 for a no-fill and 501 for an ad found
     * expired.
     */
    private final static int kERROR_CODE_FAILED_LOAD = 500;
    private final static int kERROR_CODE_AD_EXPIRED  = 501;

    private final static AdNetwork adNetwork = AdNetwork.ADCOLONY;
    /**
     * Created lazily by getInstance. The same object is passed to the SDK as the listener, so
     * callbacks land on the instance that holds the ad.
     */
    private static AdColonyModuleInterstitial sInstance = null;

    /**
     * Set after a no-fill. While it reports silent, precacheAd returns without requesting.
     */
    private final HlpSilent hlpSilent = new HlpSilent();
    private AdColonyInterstitial adColonyInterstitial = null;
    /**
     * True from sending a request until the SDK answers or the request throws, so repeated
     * precacheAd calls don't overlap.
     */
    private boolean isAdCachingNow = false;


    // singleton
    public static synchronized AdColonyModuleInterstitial getInstance() {
        if (sInstance == null) {
            sInstance = new AdColonyModuleInterstitial();
        }
        return sInstance;
    }

    private AdColonyModuleInterstitial() {
    }


    /* ****************************
     * Implemented interface methods
     * ****************************/

    @Override
    public void precacheAd() {
        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                // isReadyAd may find the held ad expired and drop it, which returns false and lets
                // a fresh request go out in this same call.
                if (!isAdCachingNow && !isReadyAd()) {
                    if (UtilsString.isNullOrEmpty(Cfg.AdColony_interstitialZoneId)) {
                        // skip caching ad if id wasn't set
                        return;
                    }
                    if (hlpSilent.isSilent()) {
                        Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
                        return;
                    }

                    // The flag is set before the request, so if requestInterstitial throws, the
                    // catch resets it.
                    isAdCachingNow = true;
                    // this is the listener, so the answer arrives in onRequestFilled or
                    // onRequestNotFilled below.
                    AdColony.requestInterstitial(Cfg.AdColony_interstitialZoneId, this);
                    MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);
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
                if (adColonyInterstitial != null) {
                    // An expired ad is reported as a load failure, and onExpiring clears it
                    // through destroyAd, so the caller gets false.
                    if (adColonyInterstitial.isExpired()) {
                        onExpiring(adColonyInterstitial);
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
    public boolean showAd() {
        boolean result = false;

        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                if (isReadyAd()) {
                    // The SDK's show() result is returned as is. The ad stays held until onClosed
                    // clears it.
                    result = adColonyInterstitial.show();
                }

            } catch (Exception ex) {
                Logger.exception(TAG, "showAd", ex);
            }
        }

        return result;
    }

    @Override
    public void destroyAd() {
        if (AdColonyProvider.getInstance().isInitialized()) {
            try {
                // Clearing the flag here lets precacheAd request again even if an earlier
                // request's callback has not arrived yet.
                adColonyInterstitial = null;
                isAdCachingNow = false;

            } catch (Exception ex) {
                Logger.exception(TAG, "destroyAd", ex);
            }
        }
    }

    
    /* *******************************
     * AdColony listener (interstitial)
     * *******************************/

    @Override
    public void onRequestFilled(AdColonyInterstitial ad) {
        try {
            adColonyInterstitial = ad;
            MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);

        } catch (Exception ex) {
            Logger.exception(TAG, "onRequestFilled", ex);
        }

        // The flag is reset outside the try, so it clears even if the events gate throws.
        isAdCachingNow = false;
    }

    @Override
    public void onRequestNotFilled(AdColonyZone zone) {
        try {
            adColonyInterstitial = null;
            // Marks the module silent with the failed-load code. precacheAd then refuses to
            // request until hlpSilent stops reporting silent.
            hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, kERROR_CODE_FAILED_LOAD);
            MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(
                    adNetwork, kERROR_CODE_FAILED_LOAD, "NotFilled");

        } catch (Exception ex) {
            Logger.exception(TAG, "onRequestNotFilled", ex);
        }

        isAdCachingNow = false;
    }

    @Override
    public void onExpiring(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(
                adNetwork, kERROR_CODE_AD_EXPIRED, "Expired");
        // Dropping the ad and the flag makes isReadyAd false and allows a new request.
        destroyAd();
    }

    @Override
    public void onOpened(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
    }

    @Override
    public void onClosed(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
        // A shown ad is not reused. Clearing it after close means the next precacheAd loads a new
        // one.
        destroyAd();
    }

    @Override
    public void onClicked(AdColonyInterstitial ad) {
        MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
    }

    // unused listener methods
    public void onLeftApplication(AdColonyInterstitial ad) {  }
    public void onAudioStopped(AdColonyInterstitial ad) { }
    public void onAudioStarted(AdColonyInterstitial ad) { }
    public void onIAPEvent(AdColonyInterstitial ad, String product_id, int engagement_type) { }

}
