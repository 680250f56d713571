// Stand-in for AppLovin MAX's rewarded ad: a blank ad that rewards the user once shown (see BlankAd
// and com.applovin.sdk.AppLovinSdk). There is one instance per ad unit, as in the SDK.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends BlankAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private MaxRewardedAdListener listener;

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, id -> new MaxRewardedAd());
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    MaxAdListener listener() {
        return listener;
    }

    @Override
    void onShown() {
        listener.onUserRewarded(this, new MaxReward() {});
    }

    public void showAd(Activity activity) {
        show();
    }
}
