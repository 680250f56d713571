/*
 * Holds the application context and the current activity. Each activity lifecycle call is passed
 * on to Mediation and then to the banner, interstitial and rewarded-video singletons, in that
 * order. The singleton's constructor calls User's detectGoogleAdId and initializes Mediation, and
 * its creation time is the base for getSecondsSinceInitialized. Resume starts a one-second tick
 * loop on a Handler that drives Sync, Mediation and the three ad singletons; pause, and destroy of
 * the stored activity, stop it.
 */
package com.belnebex.core;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;

import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.ads.interstitial.AdInterstitialIn;
import com.belnebex.ads.rwvideo.AdRewardedVideoIn;
import com.belnebex.mediation.Mediation;
import com.belnebex.utils.UtilsDateTime;

public class Controller {
    private static Controller sInstance = null;
    /**
     * Only the first context passed to initializeInstance is kept, and isInitialized tests this
     * field.
     */
    private static Context appContext = null;
    private static Activity appActivity = null;

    /**
     * Set when the singleton is built, not when initializeInstance runs, so interstitial sleep
     * timeouts count from the first getInstance call.
     */
    private long tsmsInitialized = UtilsDateTime.getTsMsNow();

    /**
     * Null whenever no tick is scheduled; stopExecTickLogic relies on this.
     */
    private Handler sTickHandler = null;
    private Runnable sTickRunnable = new Runnable() {
        public void run() {
            onExecTickLogic();
        }
    };

    public static void initializeInstance(@NonNull final Context context) {
        // Later calls with another context are ignored.
        if(appContext == null) {
            appContext = context;
        }
    }

    public static synchronized Controller getInstance() {
        if(sInstance==null) sInstance = new Controller();
        return sInstance;
    }

    public static boolean isInitialized() {
        return appContext != null;
    }

    /**
     * The first getInstance call triggers ad-id detection and mediation setup here.
     */
    private Controller() {
        User.getInstance().detectGoogleAdId();
        Mediation.getInstance().initialize();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Activity getAppActivity() {
        return appActivity;
    }

    public float getSecondsSinceInitialized() {
        return UtilsDateTime.getSecondsAfterTsMs(this.tsmsInitialized);
    }

    /**
     * Activity events
     */

    public void onActivityCreate(Activity activity) {
        // Stored before the ad singletons are notified, so they can read the new activity through
        // getAppActivity.
        Controller.appActivity = activity;
        Mediation.getInstance().onActivityCreate();
        AdBannerIn.getInstance().onActivityCreate();
        AdInterstitialIn.getInstance().onActivityCreate();
        AdRewardedVideoIn.getInstance().onActivityCreate();
    }

    public void onActivityResume(Activity activity) {
        // The first tick runs synchronously here, before the other resume handlers.
        this.startExecTickLogic();
        Mediation.getInstance().onActivityResume();
        AdBannerIn.getInstance().onActivityResume();
        AdInterstitialIn.getInstance().onActivityResume();
        AdRewardedVideoIn.getInstance().onActivityResume();
    }

    public void onActivityPause(Activity activity) {
        // Ticks stop first, so none fires while the modules handle the pause.
        this.stopExecTickLogic();
        Mediation.getInstance().onActivityPause();
        AdBannerIn.getInstance().onActivityPause();
        AdInterstitialIn.getInstance().onActivityPause();
        AdRewardedVideoIn.getInstance().onActivityPause();
    }

    public void onActivityDestroy(Activity activity) {
        // The ticks stop only with the stored activity; a newer one already resumed keeps them.
        if(Controller.appActivity == activity) this.stopExecTickLogic();
        Mediation.getInstance().onActivityDestroy();
        AdBannerIn.getInstance().onActivityDestroy();
        AdInterstitialIn.getInstance().onActivityDestroy();
        AdRewardedVideoIn.getInstance().onActivityDestroy();
        // Cleared last, so the destroy handlers above can still read the activity.
        if(Controller.appActivity == activity) Controller.appActivity = null;
    }

    /**
     * Tick logic
     */

    private void startExecTickLogic() {
        this.onExecTickLogic();
    }

    // Runs one tick and schedules the next one a second later
    private void onExecTickLogic() {
        // Cancels any pending tick, so repeated resumes never leave two loops running.
        stopExecTickLogic();
        Sync.getInstance().onExecTickLogic();
        Mediation.getInstance().onExecTickLogic();
        AdBannerIn.getInstance().onExecTickLogic();
        AdInterstitialIn.getInstance().onExecTickLogic();
        AdRewardedVideoIn.getInstance().onExecTickLogic();
        // A no-argument Handler binds to the calling thread's Looper, so ticks keep running on the
        // thread that called onActivityResume.
        sTickHandler = new Handler();
        sTickHandler.postDelayed(sTickRunnable, 1000);
    }

    private void stopExecTickLogic() {
        if(sTickHandler!=null) {
            sTickHandler.removeCallbacks(sTickRunnable);
            sTickHandler = null;
        }
    }
}
