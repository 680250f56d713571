/*
 * Wraps AppLovin MAX rewarded and interstitial ads behind static entry points used from native
 * code; each one goes to the manager owned by GLActivity and does nothing, or reports 0, unless
 * the Constants check returns 0. init sets up the SDK and loads one ad of each kind only once the
 * SDK reports it is initialized. Listener callbacks keep two loaded flags that native code polls,
 * load a fresh ad whenever one is hidden or fails to display, restore the activity, and queue the
 * outcome to native code on the GL thread. An interstitial may carry a Runnable that runs after
 * native code hears the ad closed.
 */
package com.lanmenix.ror2;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

public class OfferwallManager {

    // TODO: Replace with your AppLovin MAX ad unit IDs
    private static final String REWARDED_AD_UNIT_ID     = "YOUR_REWARDED_AD_UNIT_ID";
    private static final String INTERSTITIAL_AD_UNIT_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";

    private static final String TAG = "[OfferwallManager]";

    /**
     * Replaced by a newly fetched object on every load; null until SDK initialization has run the
     * first load.
     */
    private MaxRewardedAd     mRewardedAd;
    private MaxInterstitialAd mInterstitialAd;

    /**
     * Set only in onAdLoaded and cleared on load failure, hide or display failure; the show
     * methods also check isReady, so a stale true still ends in the not-ready path.
     */
    private boolean mRewardedLoaded     = false;
    private boolean mInterstitialLoaded = false;

    // Run after the interstitial closes.
    // Set in doShowInterstitial, executed/cleared in runInterstitialCallback.
    private Runnable mInterstitialCallback = null;

    // ------------------------------------------------------------------ //
    //  JNI entry points                                                    //
    // ------------------------------------------------------------------ //

    public static void nativeInit() {
        if (Constants.isAmazonDefine() == 0) {
            GLActivity.getInstance().getOfferwallManager().init();
        }
    }

    /**
     * arg is not read; every call shows the single rewarded ad unit.
     */
    public static void nativeDoShowVideo(int arg) {
        if (Constants.isAmazonDefine() == 0) {
            GLActivity.getInstance().getOfferwallManager().doShowRewardedVideo();
        }
    }

    public static void nativeDoShowInterstitial(int arg) {
        if (Constants.isAmazonDefine() == 0) {
            // No follow-up action, pass null callback.
            GLActivity.getInstance().getOfferwallManager().doShowInterstitial(null);
        }
    }

    public static int nativeIsHasVideo(int arg) {
        if (Constants.isAmazonDefine() == 0) {
            // Reports the cached flag, not isReady, so 1 can precede a show that still takes the
            // not-ready branch.
            return GLActivity.getInstance().getOfferwallManager().mRewardedLoaded ? 1 : 0;
        }
        return 0;
    }

    public static int nativeIsHasInterstitial(int arg) {
        if (Constants.isAmazonDefine() == 0) {
            return GLActivity.getInstance().getOfferwallManager().mInterstitialLoaded ? 1 : 0;
        }
        return 0;
    }

    // ------------------------------------------------------------------ //
    //  Init                                                                //
    // ------------------------------------------------------------------ //

    public void init() {
        // Ads are loaded only from the initialization callback, so no load is issued before the
        // SDK is ready.
        GLActivity ctx = GLActivity.getInstance();
        AppLovinSdk.getInstance(ctx).setMediationProvider("max");
        AppLovinSdk.getInstance(ctx).initializeSdk(new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
                Log.d(TAG, "AppLovin SDK initialized");
                loadRewardedAd();
                loadInterstitialAd();
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  Rewarded                                                            //
    // ------------------------------------------------------------------ //

    private void loadRewardedAd() {
        // Each call fetches the ad and attaches a fresh listener; the hide and display-failure
        // callbacks call back in here to queue the next ad.
        mRewardedAd = MaxRewardedAd.getInstance(REWARDED_AD_UNIT_ID, GLActivity.getInstance());
        mRewardedAd.setListener(new MaxRewardedAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG, "Rewarded loaded");
                mRewardedLoaded = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "Rewarded load failed: " + error.getMessage());
                mRewardedLoaded = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "Rewarded displayed");
                // Native notices are queued onto the GL thread rather than called from the ad
                // callback's thread.
                GLActivity.queueOnGLThread(() -> GLActivity.nativeOnVideoOpened());
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "Rewarded hidden");
                // The flag drops before reloading, so nativeIsHasVideo reports 0 until the new
                // ad's onAdLoaded fires.
                mRewardedLoaded = false;
                loadRewardedAd();
                // Restore the activity after ad dismissal
                GLActivity.restoreAfterAd();
                // Notify native that the rewarded video closed, not failed
                GLActivity.queueOnGLThread(() -> GLActivity.nativeOnVideoClosed(false));
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "Rewarded display failed: " + error.getMessage());
                mRewardedLoaded = false;
                loadRewardedAd();
                // Restore the activity after display failure
                GLActivity.restoreAfterAd();
                // Signal failure to native
                GLActivity.queueOnGLThread(() -> GLActivity.nativeOnVideoClosed(true));
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // Not used.
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                Log.d(TAG, "Rewarded: reward earned");
                // The reward arrives separately from the close notice: native code gets
                // nativeOnReceiveReward(0, 1) here and nativeOnVideoClosed(false) on hide, in
                // whichever order the SDK fires them.
                GLActivity.queueOnGLThread(() -> GLActivity.nativeOnReceiveReward(0, 1));
            }
        });
        mRewardedAd.loadAd();
    }

    public void doShowRewardedVideo() {
        // The flag is checked first, and it only becomes true after an ad object exists, so this
        // never dereferences a null mRewardedAd.
        if (mRewardedLoaded && mRewardedAd.isReady()) {
            mRewardedAd.showAd(GLActivity.getInstance());
        } else {
            Log.d(TAG, "Rewarded not ready \u2014 notifying closed(cancelled)");
            // Notify the game that no video was shown.
            GLActivity.queueOnGLThread(() -> GLActivity.nativeOnVideoClosed(true));
        }
    }

    // ------------------------------------------------------------------ //
    //  Interstitial                                                        //
    // ------------------------------------------------------------------ //

    private void loadInterstitialAd() {
        // A new interstitial object and listener are made for every load, including the reload
        // after each close.
        mInterstitialAd = new MaxInterstitialAd(INTERSTITIAL_AD_UNIT_ID, GLActivity.getInstance());
        mInterstitialAd.setListener(new MaxAdListener() {

            @Override
            public void onAdLoaded(MaxAd ad) {
                Log.d(TAG, "Interstitial loaded");
                mInterstitialLoaded = true;
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.d(TAG, "Interstitial load failed: " + error.getMessage());
                mInterstitialLoaded = false;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                Log.d(TAG, "Interstitial displayed");
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                Log.d(TAG, "Interstitial hidden");
                mInterstitialLoaded = false;
                loadInterstitialAd();
                // Restore the activity, then notify the game (always)
                GLActivity.restoreAfterAd();
                // Hide and display failure end the same way, so the stored callback runs whether
                // or not the ad was seen.
                runInterstitialCallback();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.d(TAG, "Interstitial display failed: " + error.getMessage());
                mInterstitialLoaded = false;
                loadInterstitialAd();
                // Restore the activity, then notify even on failure
                GLActivity.restoreAfterAd();
                runInterstitialCallback();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                // Not used.
            }
        });
        mInterstitialAd.loadAd();
    }

    /**
     * Show interstitial ad.
     * callback  — Runnable to execute on GL thread after ad closes (success or failure).
     *             Pass null when there's nothing to do after.
     *
     * Interstitial does NOT reward the player — no nativeOnReceiveReward call.
     */
    public void doShowInterstitial(Runnable callback) {
        // A second call before the first ad closes replaces the earlier callback, which then never
        // runs.
        mInterstitialCallback = callback;   // store — even if ad fails
        // The flag is only true after mInterstitialAd is assigned, so the short-circuit keeps a
        // null ad from being touched before SDK initialization.
        if (mInterstitialLoaded && mInterstitialAd.isReady()) {
            mInterstitialAd.showAd(GLActivity.getInstance());
        } else {
            Log.d(TAG, "Interstitial not ready \u2014 running callback immediately");
            runInterstitialCallback();
        }
    }

    /** Runs the stored callback on the GL thread and clears it. */
    private void runInterstitialCallback() {
        // Reading and clearing before queuing ties this callback to this close and lets it run at
        // most once, even if a later show stores a new one.
        Runnable cb = mInterstitialCallback;
        mInterstitialCallback = null;
        // Send nativeOnInterstitialClosed() then run the callback.
        GLActivity.queueOnGLThread(() -> {
            GLActivity.nativeOnInterstitialClosed();
            if (cb != null) {
                cb.run();
            }
        });
    }

    // ------------------------------------------------------------------ //
    //  Activity lifecycle delegation                                       //
    // ------------------------------------------------------------------ //

    public void onActivityPaused(Activity ctx) {
    }

    /**
     * Both lifecycle hooks are empty, so activity pause and resume leave the ads and loaded flags
     * untouched.
     */
    public void onActivityResumed(Activity ctx) {
    }
}
