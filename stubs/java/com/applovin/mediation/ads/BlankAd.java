// Part of the AppLovin MAX stand-in (see com.applovin.sdk.AppLovinSdk): an ad unit that fills
// every request with a blank ad. loadAd reports it loaded later on the main thread; showAd reports
// it displayed, then whatever the kind of ad adds (a reward), then hidden, and uses it up.
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

abstract class BlankAd implements MaxAd {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    abstract MaxAdListener listener();

    void onShown() {
    }

    public void loadAd() {
        mainHandler.post(() -> {
            ready = true;
            listener().onAdLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    void show() {
        ready = false;
        mainHandler.post(() -> {
            listener().onAdDisplayed(this);
            onShown();
            listener().onAdHidden(this);
        });
    }
}
