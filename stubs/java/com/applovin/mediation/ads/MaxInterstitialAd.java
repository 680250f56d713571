// Stand-in for AppLovin MAX's interstitial ad: a blank ad (see BlankAd and com.applovin.sdk.AppLovinSdk).
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends BlankAd {
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, Activity activity) {
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    @Override
    MaxAdListener listener() {
        return listener;
    }

    public void showAd(Activity activity) {
        show();
    }
}
