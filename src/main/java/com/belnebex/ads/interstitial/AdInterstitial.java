/*
 * Static entry points for interstitial ads that hand off to the AdInterstitialIn singleton. The
 * plain calls respect the sleep and pace timeouts and the forced ones skip them. The setters write
 * those timeouts, in seconds, straight into Cfg.
 */
package com.belnebex.ads.interstitial;

import com.belnebex.core.Cfg;

public class AdInterstitial {

    public static boolean isReady() {
        return AdInterstitialIn.getInstance().isReady(false);
    }

    public static boolean isReadyForced() {
        return AdInterstitialIn.getInstance().isReady(true);
    }

    public static boolean showAd() {
        return AdInterstitialIn.getInstance().showAd(false);
    }

    public static boolean showAdForced() {
        return AdInterstitialIn.getInstance().showAd(true);
    }

    public static void setSleepTimeout(int seconds) {
        Cfg.InterstitialSleepTimeout = seconds;
    }

    public static void setPaceTimeout(int seconds) {
        Cfg.InterstitialPaceTimeout = seconds;
    }
}
