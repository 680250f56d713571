/*
 * Writes tagged lines to the Android log under one fixed log tag. Debug lines and exception
 * warnings appear only after setDebugLog(true); errors always appear. Exceptions can also be
 * forwarded to Sync, but only when isRequireServerLogExceptions is set and the caller did not use
 * exceptionWithoutServerSync.
 */
package com.belnebex.core;

import android.util.Log;

public class Logger {
    static boolean isAllowDebugLog = false;
    static boolean isRequireServerLogExceptions = false;

    public static boolean isDebugLogEnabled_MediatorChartboost = false;
    public static boolean isDebugLogEnabled_MediatorUnityAds = false;

    public static void setDebugLog(boolean isAllowed) {
        isAllowDebugLog = isAllowed;
    }

    public static void debug(String tag, String scope, String text) {
        if(isAllowDebugLog) {
            Log.d("BelneBex", "["+tag+"] ["+scope+"] "+text);
        }
    }

    public static void error(String tag, String scope, String text) {
        Log.e("BelneBex", "["+tag+"] ["+scope+"] "+text);
    }

    public static void exceptionWithoutServerSync(String tag, String scope, Exception e) { Logger.exception(tag, scope, e, false); }

    public static void exception(String tag, String scope, Exception e) {
        Logger.exception(tag, scope, e, true);
    }

    private static void exception(String tag, String scope, Exception e, boolean isAllowServerSync) {
        if(isAllowDebugLog) {
            Log.w("BelneBex", "Exception@["+tag+"] ["+scope+"] "+e.getLocalizedMessage());
        }
        if(isRequireServerLogExceptions && isAllowServerSync) {
            // Only the tag, the scope and the exception's localized message are passed to Sync.
            Sync.getInstance().sendEventExceptionRequest(tag, scope, e.getLocalizedMessage());
        }
    }
}
