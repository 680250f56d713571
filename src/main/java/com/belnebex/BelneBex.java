/*
 * Static entry points for a host app. setAppIdAndSecret stores the app key, secret and orientation
 * in shared Cfg fields. The four lifecycle methods forward each Activity event to the Controller
 * singleton. The user-id and purchase calls first check that an AppId is stored, so
 * setAppIdAndSecret must run before them. The setup, user-id and purchase calls catch failures and
 * log them instead of throwing to the caller.
 */
package com.belnebex;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.core.Sync;
import com.belnebex.core.User;
import com.belnebex.utils.UtilsString;

/***
 * PUBLIC API methods
 */
@SuppressWarnings("WeakerAccess")
public class BelneBex {

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    private static final String TAG = "BelneBex";

    public static String getSDKVersion() { return "7.0.17"; }

    public static void setAppIdAndSecret(@NonNull Context context,
                                         String appKey,
                                         String appSecret,
                                         Orientation orientation) {
        // This block runs only while no AppId is stored, so once a key has been accepted, later
        // calls are ignored. If a check below throws, nothing is stored and the next call tries
        // again.
        if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId)) {
            try {
                // Initialize Controller class components
                Controller.initializeInstance(context);

                // Use received data for init BelneBex.class elements
                if (UtilsString.isNullOrEmpty(appKey)) throw new Exception("AppKey cannot be null of empty");
                if (UtilsString.isNullOrEmpty(appSecret)) throw new Exception("AppSecret cannot be null");

                // These fields are assigned only after both checks pass, so Cfg never ends up
                // holding a key without a secret.
                Cfg.BelneBex_AppId = appKey;
                Cfg.BelneBex_AppSecret = appSecret;
                Cfg.AppOrientation = orientation;

                Logger.debug(TAG, "setAppIdAndSecret", "Successfully initialized");
            } catch (Exception e) {
                Logger.error(TAG, "setAppIdAndSecret", e.getMessage());
            }
        }
    }

    public static void onCreate (@NonNull Activity activity) {
        // Each lifecycle method calls initializeInstance with the application context before
        // getInstance, instead of relying on setAppIdAndSecret having done it.
        Controller.initializeInstance(activity.getApplicationContext());
        Controller.getInstance().onActivityCreate(activity);
    }

    public static void onResume (@NonNull Activity activity) {
        Controller.initializeInstance(activity.getApplicationContext());
        Controller.getInstance().onActivityResume(activity);
    }

    public static void onPause (@NonNull Activity activity) {
        Controller.initializeInstance(activity.getApplicationContext());
        Controller.getInstance().onActivityPause(activity);
    }

    public static void onDestroy (@NonNull Activity activity) {
        Controller.initializeInstance(activity.getApplicationContext());
        Controller.getInstance().onActivityDestroy(activity);
    }

    public static void setUserCustomId(String newUserCustomId) {
        try {
            // The stored AppId is the only readiness check here. When it is empty, the error is
            // logged and the user id is left unchanged.
            if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId))
                throw new Exception("Require set AppId & AppSecret before call setUserCustomId() method");

            User.getInstance().setUserCustomId(newUserCustomId);
        } catch (Exception e) {
            Logger.error(TAG, "InitializeRequired", e.getMessage());
        }
    }

    public static String getUserCustomId() {
        // An empty string is returned both when the AppId is missing and when the lookup throws,
        // so callers cannot tell these cases apart from a user whose id is empty.
        String userCustomId = "";
        try {
            if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId))
                throw new Exception("Require set AppId & AppSecret before call getUserCustomId() method");

            userCustomId = User.getInstance().getUserCustomId();
        } catch (Exception e) {
            Logger.error(TAG, "InitializeRequired", e.getMessage());
        }
        return userCustomId;
    }

    public static void fixInAppPurchase(String purchaseId, float price, String currency) {
        try {
            if (UtilsString.isNullOrEmpty(Cfg.BelneBex_AppId))
                throw new Exception("Require set AppId & AppSecret before call fixInAppPurchase() method");

            // The purchase values are forwarded to Sync exactly as given; this method does no
            // range or format checks on them.
            Sync.getInstance().sendInAppPurchaseNotifyRequest(purchaseId, price, currency);
        } catch (Exception e) {
            Logger.error(TAG, "InitializeRequired", e.getMessage());
        }
    }

    public static void setDebugLog(boolean isDebugLog) {
        Logger.setDebugLog(isDebugLog);
    }

    /**
     * These flags are written directly on Logger and need no AppId, so they can be set before
     * setup.
     */
    public static void setDebugLogMediatorChartboost(boolean isDebugLog) {
        Logger.isDebugLogEnabled_MediatorChartboost = isDebugLog;
    }

    public static void setDebugLogMediatorUnityAds(boolean isDebugLog) {
        Logger.isDebugLogEnabled_MediatorUnityAds = isDebugLog;
    }
}
