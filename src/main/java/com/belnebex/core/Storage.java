/*
 * Wraps one private SharedPreferences file for string values behind package-private getters and
 * setters. The singleton opens the file in its constructor through Controller's context, so it
 * must first be requested after initializeInstance. Without a context the preferences stay null:
 * every read returns the default and writes are dropped.
 */
package com.belnebex.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {
    private static final String TAG = "Core.Storage";
    private SharedPreferences mPref;
    private static Storage sInstance = null;

    public static synchronized Storage getInstance() {
        if(sInstance==null) sInstance = new Storage();
        return sInstance;
    }

    private Storage() {
        try {
            this.mPref = Controller.getAppContext().getSharedPreferences("com.BelneBex.main", Context.MODE_PRIVATE);
        } catch(Exception e) {
            Logger.exception(TAG, "Storage", e);
            this.mPref = null;
        }
    }

    String getString(String key, String defaultValue) {
        try {
            if(mPref==null) throw new Exception("mPref is NULL");
            return mPref.getString(key, defaultValue);
        } catch(Exception e) {
            Logger.debug(TAG, "getString", e.getLocalizedMessage());
            return defaultValue;
        }
    }

    void setString(String key, String value) {
        try {
            if(mPref==null) throw new Exception("mPref is NULL");
            // apply writes to disk in the background and reports no failure back.
            mPref.edit().putString(key, value).apply();
        } catch(Exception e) {
            Logger.debug(TAG, "setString", e.getLocalizedMessage());
        }
    }
}
