// Stand-in for the AppLovin MAX ad SDK: no ad network is reachable here, so this plain ad service
// initialises at once and fills every request with a blank ad (see com.applovin.mediation.ads).
// Callbacks come later, on the main thread, as the SDK's do.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk sInstance;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLovinSdk();
        }
        return sInstance;
    }

    /** Only MAX mediation is served here, so there is nothing to choose. */
    public void setMediationProvider(String provider) {
    }

    public void initializeSdk(SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onSdkInitialized(new AppLovinSdkConfiguration() {}));
    }
}
