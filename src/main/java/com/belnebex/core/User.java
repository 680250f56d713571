/*
 * Holds the user's identifiers in one shared instance, loading each lazily from Storage and
 * writing changes back under its own key. The inner ID is generated once with
 * generateRandomString(32) and persisted, so later launches read the same value. The server and
 * custom IDs stay empty until a setter stores them. The advertising ID is fetched asynchronously
 * by detectGoogleAdId, and getGoogleAdId reads as "undefined" until that fetch finishes with a
 * value.
 */
package com.belnebex.core;

import android.os.AsyncTask;

import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class User {

    private static final String TAG = "Core.User";

    private static User sInstance = null;

    /**
     * Static, unlike the other IDs, and written only from onPostExecute; it stays null when
     * detection fails.
     */
    private static String googleAdId = null;
    private String userInnerId = null;
    private String userServerId = null;
    private String userCustomId = null;

    private User() { }

    public static synchronized User getInstance() {
        if(sInstance == null) {
            sInstance = new User();
        }
        return sInstance;
    }

    public String getUserInnerId() {
        // A stored empty string means no ID exists yet, so one is generated and saved. After this
        // the field is non-null, so Storage is read at most once per process.
        if(userInnerId == null) {
            userInnerId = Storage.getInstance().getString("User.UIID", "");
            if(userInnerId.equals("")) {
                userInnerId = UtilsString.generateRandomString(32);
                Storage.getInstance().setString("User.UIID", userInnerId);
            }
            Logger.debug(TAG, "getUserInnerId", userInnerId);
        }
        return userInnerId;
    }

    public String getUserServerId() {
        // An empty stored value is cached as "" too, so Storage is not read again on later calls.
        if(userServerId == null) {
            userServerId = Storage.getInstance().getString("User.USID", "");
            Logger.debug(TAG, "getUserServerId", userServerId);
        }
        return userServerId;
    }

    public void setUserServerId(String newUserServerId) {
        // Comparing against getUserServerId loads the stored value first, so passing null or the
        // current ID writes nothing.
        if(newUserServerId != null && !newUserServerId.equals(getUserServerId())) {
            userServerId = newUserServerId;
            Storage.getInstance().setString("User.USID", userServerId);
            Logger.debug(TAG, "setUserServerId", userServerId);
        }
    }

    public String getUserCustomId() {
        if(userCustomId == null) {
            userCustomId = Storage.getInstance().getString("User.UCID", "");
            Logger.debug(TAG, "getUserCustomId", userCustomId);
        }
        return userCustomId;
    }

    public void setUserCustomId(String newUserCustomId) {
        if(newUserCustomId != null && !newUserCustomId.equals(getUserCustomId())) {
            userCustomId = newUserCustomId;
            Storage.getInstance().setString("User.UCID", userCustomId);
            Logger.debug(TAG, "setUserCustomId", userCustomId);
        }
    }

    void detectGoogleAdId() {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String id = null;
                try {
                    // This call blocks, so it runs in doInBackground; any exception is logged and
                    // the task yields null.
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(Controller.getAppContext());
                    id = info.getId();
                } catch(Exception e) {
                    Logger.exception(TAG, "detectGoogleAdId", e);
                }
                return id;
            }

            @Override
            protected void onPostExecute(String advertId) {
                // onPostExecute runs on the main thread; a null or empty result leaves
                // getGoogleAdId reporting "undefined".
                googleAdId = advertId;
                Logger.debug(TAG, "detectGoogleAdId", getGoogleAdId());
            }
        };
        task.execute();
    }

    public String getGoogleAdId() {
        return UtilsString.isNullOrEmpty(googleAdId) ? "undefined" : googleAdId;
    }

}
