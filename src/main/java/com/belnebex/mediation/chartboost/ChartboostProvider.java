/*
 * Starts the Chartboost SDK once, keeps it in step with the host activity's life cycle, and routes
 * the SDK's delegate callbacks to the interstitial or rewarded-video module. initializeSdk needs a
 * current activity plus a non-empty app id and signature from Cfg. It registers this object as the
 * SDK delegate, sets the isInitialized flag that both modules check before any SDK call, and then
 * replays the create and resume hooks. No banner module is offered. Each life-cycle hook does
 * nothing until initialization has succeeded and an activity is available.
 */
package com.belnebex.mediation.chartboost;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.utils.UtilsString;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

public class ChartboostProvider extends ChartboostDelegate implements IActivityEvents,
                                                                      MediationProvider {

    private static final String TAG = "Mediation.ChartboostProvider";
    private static final AdNetwork adNetwork = AdNetwork.CHARTBOOST;

    private static ChartboostProvider sInstance = null;
    /**
     * Synchronized lazy creation, so concurrent first calls still share the one provider that
     * later becomes the SDK delegate.
     */
    public static synchronized ChartboostProvider getInstance() {
        if (sInstance == null) {
            sInstance = new ChartboostProvider();
        }
        return sInstance;
    }


    /**
     * Set only after startWithAppId and setDelegate succeed; the modules read it through
     * isInitialized to decide whether they may call the SDK at all.
     */
    private boolean isInitialized = false;

    private ChartboostProvider() {
        // dont create instances outside
    }


    @Override
    public AdNetwork getAdNetwork() {
        return adNetwork;
    }

    @Override
    public MediationModuleBanner getInstanceModuleBanner() {
        // Chartboost banners are not offered, so callers receive null instead of a module.
        return null;  //no banner module for Chartboost
    }

    @Override
    public MediationModuleInterstitial getInstanceModuleInterstitial() {
        return ChartboostModuleInterstitial.getInstance();
    }

    @Override
    public MediationModuleRewardedVideo getInstanceModuleRewardedVideo() {
        return ChartboostModuleRewardedVideo.getInstance();
    }

    @Override
    public boolean isInitialized() {
        return isInitialized;
    }

    @Override
    public void initializeSdk() {
        try {
            // After the first success, repeated calls return at once; if any of the next three
            // checks fails, the flag stays false so a later call can try again.
            if (isInitialized())
                return;  //ignore, sdk is initialized
            if (Controller.getAppActivity() == null)
                return;  //ignore, dont have current activity
            if (UtilsString.isNullOrEmpty(Cfg.Chartboost_appId))
                return;  //ignore, app id is empty
            if (UtilsString.isNullOrEmpty(Cfg.Chartboost_appSignature))
                return;  //ignore, app signature is empty

            // The delegate is registered right after start, so the SDK's cache, display, click and
            // close callbacks reach this object and, from it, the modules.
            Chartboost.startWithAppId(Controller.getAppActivity(),
                                      Cfg.Chartboost_appId,
                                      Cfg.Chartboost_appSignature);
            if (Logger.isDebugLogEnabled_MediatorChartboost)
                Chartboost.setLoggingLevel(CBLogging.Level.ALL);
            Chartboost.setDelegate(this);
            // The flag must be set before the hooks below run, since each of them returns
            // immediately while isInitialized is false.
            isInitialized = true;
            MediationEventsGate.getInstance().onSdkInitialized(adNetwork);

            // !!!sync state with Activity Life-cycle
            this.onActivityCreate();
            this.onActivityResume();

        } catch (Exception e) {
            Logger.exception(TAG, "initializeSdk", e);
            // Any exception from start, logging setup, delegate registration or the initialized
            // event lands here and leaves the provider uninitialized, so a later call repeats the
            // whole start sequence.
            isInitialized = false;  //just in case
        }
    }

    //region   ActivityEvents Interface   HOOKS
    //---------------------------------------------------------------------------------------
    @Override
    public void onActivityCreate() {
        try {
            if (!isInitialized())
                return;  //ignore, sdk not initialized
            if (Controller.getAppActivity() == null)
                return;  //ignore, dont have current activity

            Chartboost.onCreate(Controller.getAppActivity());

        } catch (Exception e) {
            Logger.exception(TAG, "onActivityCreate", e);
        }
    }

    @Override
    public void onActivityResume() {
        try {
            if (!isInitialized())
                return;  //ignore, sdk not initialized
            if (Controller.getAppActivity() == null)
                return;  //ignore, dont have current activity

            // The provider only receives create, resume, pause and destroy hooks, so the SDK's
            // start is folded into resume ahead of onResume, and pause mirrors it with onPause
            // before onStop.
            Chartboost.onStart(Controller.getAppActivity());
            Chartboost.onResume(Controller.getAppActivity());

        } catch (Exception e) {
            Logger.exception(TAG, "onActivityResume", e);
        }
    }

    @Override
    public void onActivityPause() {
        try {
            if (!isInitialized())
                return;  //ignore, sdk not initialized
            if (Controller.getAppActivity() == null)
                return;  //ignore, dont have current activity

            Chartboost.onPause(Controller.getAppActivity());
            Chartboost.onStop(Controller.getAppActivity());

        } catch (Exception e) {
            Logger.exception(TAG, "onActivityPause", e);
        }
    }

    @Override
    public void onActivityDestroy() {
        try {
            if (!isInitialized())
                return;  //ignore, sdk not initialized
            if (Controller.getAppActivity() == null)
                return;  //ignore, dont have current activity

            Chartboost.onDestroy(Controller.getAppActivity());

        } catch (Exception e) {
            Logger.exception(TAG, "onActivityDestroy", e);
        }
    }


    //region   Chartboost SDK CALLBACKS

    public void didCacheInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdLoaded(location);
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        ChartboostModuleInterstitial.getInstance().onAdFailedToLoad(location, error);
    }

    /**
     * The will-display and dismiss callbacks are left empty; for both ad kinds the module's close
     * handling runs from the close callback instead.
     */
    public void willDisplayInterstitial(String location) {}

    public void didDisplayInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdOpened(location);
    }

    public void didClickInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdClicked(location);
    }

    public void didDismissInterstitial(String location) {}

    /**
     * The close callback is what ends an interstitial for the module: it sends the closed event
     * and then calls destroyAd.
     */
    @Override
    public void didCloseInterstitial(String location) {
        ChartboostModuleInterstitial.getInstance().onAdClosed(location);
    }


    public void didCacheRewardedVideo(String location) {
        ChartboostModuleRewardedVideo.getInstance().onAdLoaded(location);
    }

    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
        ChartboostModuleRewardedVideo.getInstance().onAdFailedToLoad(location, error);
    }

    public void didDisplayRewardedVideo(String location) {
        ChartboostModuleRewardedVideo.getInstance().onAdOpened(location);
    }

    /**
     * Completion only stores the reward amount in the rewarded module; the closed event that
     * carries it comes later, from a click or from didCloseRewardedVideo.
     */
    public void didCompleteRewardedVideo(String location, int reward) {
        ChartboostModuleRewardedVideo.getInstance().onUserReward(location, reward);
    }

    public void didClickRewardedVideo(String location) {
        ChartboostModuleRewardedVideo.getInstance().onAdClicked(location);
    }

    public void didDismissRewardedVideo(String location) {}

    @Override
    public void didCloseRewardedVideo(String location) {
        // The rewarded module reports the close here only when a click has not already reported it
        // for the current play.
        ChartboostModuleRewardedVideo.getInstance().onAdClosed(location);
    }

    //endregion   Chartboost SDK CALLBACKS
}
