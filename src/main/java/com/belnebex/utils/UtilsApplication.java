/*
 * Caches device and application identity strings in static fields the first time each is asked
 * for. Bundle id and version name come from the package manager through Controller's application
 * context. If that lookup fails, it is logged, the cache stays null so the next call tries again,
 * and the caller gets "undefined". OS level, OS release and device model are read from
 * android.os.Build constants and cached on first read.
 */
package com.belnebex.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.belnebex.core.Controller;
import com.belnebex.core.Logger;

public class UtilsApplication {
	private static final String TAG = "Utils.UtilsApplication"; // tag
	private static String sBundleId = null;
	private static String sVersion = null;
	private static String sOsLevel = null;
	private static String sOsVersion = null;
	private static String sDeviceModel = null;

    public static String getBundleId() {
    	if(sBundleId == null){
            try {
                final Context app_context = Controller.getAppContext();
                // Throwing here sends a missing context through the same log-and-fallback path as
                // a package-manager failure.
                if(app_context == null) throw new Exception("AppContext is null");

                final PackageInfo packageInfo = app_context.getPackageManager().getPackageInfo(app_context.getPackageName(), 0);
                sBundleId = packageInfo.packageName;

                Logger.debug(TAG, "getBundleId", "Detected as [" + sBundleId + "]");
            } catch(Exception e) {
                Logger.debug(TAG, "getBundleId", e.getLocalizedMessage());
                // Leaving the cache null lets a later call retry once the context exists.
                sBundleId = null;
            }
        }
        return sBundleId != null ? sBundleId : "undefined";
    }
    public static String getVersion(){
        if(sVersion == null){
            try {
                final Context app_context = Controller.getAppContext();
                if(app_context == null) throw new Exception("AppContext is null");

                final PackageInfo packageInfo = app_context.getPackageManager().getPackageInfo(app_context.getPackageName(), 0);
                // versionName can itself be null. In that case the cache stays empty, every call
                // queries again, and each returns "undefined".
                sVersion = packageInfo.versionName;

                Logger.debug(TAG, "getVersion", "Detected as [" + sVersion + "]");
            }catch (Exception e){
                Logger.debug(TAG, "getVersion", e.getLocalizedMessage());
                sVersion = null;
            }
        }
        return sVersion != null ? sVersion : "undefined";
    }
    public static String getOsLevel(){
        if(sOsLevel == null){
            try {
                sOsLevel = String.valueOf(android.os.Build.VERSION.SDK_INT);
            } catch(Exception e){
                // Unlike bundle id and version, this fallback is cached, so it is never retried.
                sOsLevel = "undefined";
            }
        }
        return sOsLevel;
    }
    public static String getOsVersion(){
        if(sOsVersion == null){
            final String os_version = android.os.Build.VERSION.RELEASE;
            sOsVersion = os_version;
        }
        return sOsVersion;
    }
    public static String getDeviceModel(){
        if(sDeviceModel == null){
            final String device_model = android.os.Build.MODEL;
            sDeviceModel = device_model;
        }
        return sDeviceModel;
    }
}
