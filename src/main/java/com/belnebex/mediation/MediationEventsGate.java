/*
 * Receives callbacks from the network providers. Each banner, interstitial and rewarded-video
 * event is logged, forwarded to the matching AdBannerIn, AdInterstitialIn or AdRewardedVideoIn
 * singleton, and then recorded by fixEvent. Recording turns the event into a short code, made of
 * the network shortcut, a scope letter and an event digit, and appends it to a bounded stack
 * unless Cfg lists it as ignored. getEventsStackString returns the whole stack as one string and
 * empties it. Codes listed in Cfg.FixEventsCodes_ForcedSync also ask Sync to force a sync on its
 * next tick.
 */
package com.belnebex.mediation;

import com.belnebex.ads.banner.AdBannerEvents;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.ads.interstitial.AdInterstitialEvents;
import com.belnebex.ads.interstitial.AdInterstitialIn;
import com.belnebex.ads.rwvideo.AdRewardedVideoEvents;
import com.belnebex.ads.rwvideo.AdRewardedVideoIn;
import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.core.Sync;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;

import java.util.Vector;

public class MediationEventsGate implements AdBannerEvents, AdInterstitialEvents,
        AdRewardedVideoEvents {

    private static final String TAG = "MediationEventsGate";

    private static MediationEventsGate sInstance = null;

    /**
     * Holds encoded entries such as "amb3;", oldest first, trimmed to
     * Cfg.FixEventsStackItemsLimit. Because it is a Vector, each single add or remove is
     * synchronized.
     */
    private final Vector<String> eventsStack;

    private MediationEventsGate() {
        eventsStack = new Vector<>();
    }

    public static synchronized MediationEventsGate getInstance() {
        if(sInstance == null) {
            sInstance = new MediationEventsGate();
        }
        return sInstance;
    }

    // core-events -----------------------------------------------------------------------------------------------------------------------------------------------------

    public void onSdkInitialized(AdNetwork adNetwork) {
        // Unlike the ad-format events, this one is only recorded and goes to no ...In handler.
        Logger.debug(TAG, "onSdkInitialized", adNetwork.toString());

        fixEvent(adNetwork, EventScope.Core, EventId.Init);
    }

    // banner-events ---------------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onBannerAdStartLoading(AdNetwork adNetwork) {
        Logger.debug(TAG, "onBannerAdStartLoading", adNetwork.toString());

        // Forwarding happens before fixEvent and does not depend on Cfg.FixEventsEnabled, so the
        // handler still gets the event when recording is off.
        AdBannerIn.getInstance().onBannerAdStartLoading(adNetwork);

        fixEvent(adNetwork, EventScope.Banner, EventId.StartLoading);
    }

    @Override
    public void onBannerAdLoaded(AdNetwork adNetwork) {
        Logger.debug(TAG, "onBannerAdLoaded", adNetwork.toString());

        AdBannerIn.getInstance().onBannerAdLoaded(adNetwork);

        fixEvent(adNetwork, EventScope.Banner, EventId.LoadSuccess);
    }

    @Override
    public void onBannerAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) {
        Logger.debug(TAG, "onBannerAdFailedToLoad", adNetwork.toString()+" Error Code#"+errorCode+" "+errorMessage);

        AdBannerIn.getInstance().onBannerAdFailedToLoad(adNetwork, errorCode, errorMessage);

        // The error code goes into the recorded entry: an AdMob banner failure with code 3 gives
        // "amb4:3". A code of 0 is recorded without a suffix.
        fixEvent(adNetwork, EventScope.Banner, EventId.LoadFailed, errorCode);
    }

    @Override
    public void onBannerAdClicked(AdNetwork adNetwork) {
        Logger.debug(TAG, "onBannerAdClicked", adNetwork.toString());

        AdBannerIn.getInstance().onBannerAdClicked(adNetwork);

        fixEvent(adNetwork, EventScope.Banner, EventId.AdClicked);
    }

    // interstitial-events ---------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onInterstitialAdStartCache(AdNetwork adNetwork) {
        Logger.debug(TAG, "onInterstitialAdStartCache", adNetwork.toString());

        AdInterstitialIn.getInstance().onInterstitialAdStartCache(adNetwork);

        // A cache start uses the StartLoading digit "2", so an AdMob interstitial records "ami2".
        fixEvent(adNetwork, EventScope.Interstitial, EventId.StartLoading);
    }

    @Override
    public void onInterstitialAdLoaded(AdNetwork adNetwork) {
        Logger.debug(TAG, "onInterstitialAdLoaded", adNetwork.toString());

        AdInterstitialIn.getInstance().onInterstitialAdLoaded(adNetwork);

        fixEvent(adNetwork, EventScope.Interstitial, EventId.LoadSuccess);
    }

    @Override
    public void onInterstitialAdFailedToLoad(AdNetwork adNetwork, int errorCode, String errorMessage) {
        Logger.debug(TAG, "onInterstitialAdFailedToLoad", adNetwork.toString()+" Error Code#"+errorCode+" "+errorMessage);

        AdInterstitialIn.getInstance().onInterstitialAdFailedToLoad(adNetwork, errorCode, errorMessage);

        fixEvent(adNetwork, EventScope.Interstitial, EventId.LoadFailed, errorCode);
    }

    @Override
    public void onInterstitialAdOpened(AdNetwork adNetwork) {
        Logger.debug(TAG, "onInterstitialAdOpened", adNetwork.toString());

        AdInterstitialIn.getInstance().onInterstitialAdOpened(adNetwork);

        fixEvent(adNetwork, EventScope.Interstitial, EventId.AdOpened);
    }

    @Override
    public void onInterstitialAdClosed(AdNetwork adNetwork) {
        Logger.debug(TAG, "onInterstitialAdClosed", adNetwork.toString());

        AdInterstitialIn.getInstance().onInterstitialAdClosed(adNetwork);

        fixEvent(adNetwork, EventScope.Interstitial, EventId.AdClosed);
    }

    @Override
    public void onInterstitialAdClicked(AdNetwork adNetwork) {
        Logger.debug(TAG, "onInterstitialAdClicked", adNetwork.toString());

        AdInterstitialIn.getInstance().onInterstitialAdClicked(adNetwork);

        fixEvent(adNetwork, EventScope.Interstitial, EventId.AdClicked);
    }

    // rewarded-video-events -------------------------------------------------------------------------------------------------------------------------------------------

    @Override
    public void onRewardedVideoAdStartCache(AdNetwork adNetwork) {
        Logger.debug(TAG, "onRewardedVideoAdStartCache", adNetwork.toString());

        AdRewardedVideoIn.getInstance().onRewardedVideoAdStartCache(adNetwork);

        fixEvent(adNetwork, EventScope.RewardedVideo, EventId.StartLoading);
    }

    @Override
    public void onRewardedVideoAdLoaded(AdNetwork adNetwork) {
        Logger.debug(TAG, "onRewardedVideoAdLoaded", adNetwork.toString());

        AdRewardedVideoIn.getInstance().onRewardedVideoAdLoaded(adNetwork);

        fixEvent(adNetwork, EventScope.RewardedVideo, EventId.LoadSuccess);
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(AdNetwork adNetwork,int errorCode, String errorMessage) {
        Logger.debug(TAG, "onRewardedVideoAdFailedToLoad", adNetwork.toString()+" Error Code#" + errorCode + " " + errorMessage);

        AdRewardedVideoIn.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, errorCode, errorMessage);

        fixEvent(adNetwork, EventScope.RewardedVideo, EventId.LoadFailed, errorCode);
    }

    @Override
    public void onRewardedVideoAdOpened(AdNetwork adNetwork) {
        Logger.debug(TAG, "onRewardedVideoAdOpened", adNetwork.toString());

        AdRewardedVideoIn.getInstance().onRewardedVideoAdOpened(adNetwork);

        fixEvent(adNetwork, EventScope.RewardedVideo, EventId.AdOpened);
    }

    @Override
    public void onRewardedVideoAdClosed(AdNetwork adNetwork, RewardedVideoFinishState finishState, int reward, String currency) {
        Logger.debug(TAG, "onRewardedVideoAdClosed", adNetwork.toString()+":" + finishState.toString()+":"+reward+":"+currency);

        // Finish state, reward and currency are forwarded but not recorded. The entry is only the
        // AdClosed code, for example "uar6".
        AdRewardedVideoIn.getInstance().onRewardedVideoAdClosed(adNetwork, finishState, reward, currency);

        fixEvent(adNetwork, EventScope.RewardedVideo, EventId.AdClosed);
    }

    @Override
    public void onRewardedVideoAdClicked(AdNetwork adNetwork) {
        Logger.debug(TAG, "onRewardedVideoAdClicked", adNetwork.toString());

        AdRewardedVideoIn.getInstance().onRewardedVideoAdClicked(adNetwork);

        fixEvent(adNetwork, EventScope.RewardedVideo, EventId.AdClicked);
    }

    // fix-events ------------------------------------------------------------------------------------------------------------------------------------------------------

    void fixEvent(AdNetwork adNetwork, EventScope scope, EventId eventId) {
        // Code 0 means no error code, so the entry gets no suffix.
        fixEvent(adNetwork, scope, eventId, 0);
    }

    void fixEvent(AdNetwork adNetwork, EventScope scope, EventId eventId, int code) {
        if(Cfg.FixEventsEnabled == false) {
            return;
        }

        try {
            // eventCode names one network. wildCode puts "**" in place of the shortcut, so one Cfg
            // entry matches the event on every network. A Unity Ads rewarded-video load failure
            // gives "uar4" and "**r4".
            String eventCode = adNetwork.getShortcut() + scope.getCode() + eventId.getCode();
            String wildCode = "**" + scope.getCode() + eventId.getCode();

            if(!(Cfg.FixEventsCodes_Ignore.contains(eventCode) || Cfg.FixEventsCodes_Ignore.contains(wildCode))) {
                // With a non-zero code the entry becomes, for example, "uar4:2", and that exact
                // form can be ignored on its own. Only the network-specific coded form is checked
                // here, not a wildcard with a code.
                if(code != 0) {
                    eventCode += ":" + String.valueOf(code);
                    if(Cfg.FixEventsCodes_Ignore.contains(eventCode)) {
                        return;
                    }
                }

                // The ";" terminator lets getEventsStackString join entries by plain
                // concatenation.
                eventsStack.add(eventCode + ";");

                // Drops the oldest entries first: with a limit of 3 and entries a, b, c, adding d
                // leaves b, c, d.
                while(eventsStack.size() > Cfg.FixEventsStackItemsLimit) {
                    eventsStack.remove(0);
                }

                // The check uses the code with its suffix. For a failure with code 2 the list
                // needs "uar4:2" or "**r4"; plain "uar4" does not trigger it.
                if(Cfg.FixEventsCodes_ForcedSync.contains(eventCode) || Cfg.FixEventsCodes_ForcedSync.contains(wildCode)) {
                    Sync.getInstance().doForcedSyncOnNextExecTick();
                }
            }
        } catch(Exception e) {
            // Errors while recording are logged and swallowed, so they never reach the provider
            // callback.
            Logger.exception(TAG, "fixEvent", e);
        }
    }

    public String getEventsStackString() {
        if(!Cfg.FixEventsEnabled) {
            return "";
        }

        try {
            // Capacity allows five characters per entry, the length of an entry without a suffix
            // such as "amb3;", plus 5% for error-code suffixes. For example, 20 entries reserve
            // 105 characters.
            StringBuilder eventsBuilder = new StringBuilder((int) (eventsStack.size() * 5 * 1.05));

            for(int i = 0; i < eventsStack.size(); i++) {
                eventsBuilder.append(eventsStack.get(i));
            }
            // The stack is cleared after copying, so the same entries are not returned twice; an
            // empty stack yields "".
            eventsStack.removeAllElements();

            return eventsBuilder.toString();
        } catch(Exception e) {
            Logger.exception(TAG, "getEventsStackString", e);
        }

        return "";
    }

    /**
     * Scope letter, the third character of an entry. The default case is reached only if a
     * constant is added without its own case.
     */
    private enum EventScope {
        Core, Banner, Interstitial, RewardedVideo;

        public String getCode() {
            switch (this) {
                case Core:
                    return "c";

                case Banner:
                    return "b";

                case Interstitial:
                    return "i";

                case RewardedVideo:
                    return "r";

                default:
                    return "x";
            }
        }
    }

    /**
     * Event digit, the fourth character of an entry, running from Init "1" to AdClicked "7" in
     * declaration order.
     */
    private enum EventId {
        Init, StartLoading, LoadSuccess, LoadFailed, AdOpened, AdClosed, AdClicked;

        public String getCode() {
            switch (this) {
                case Init:
                    return "1";

                case StartLoading:
                    return "2";

                case LoadSuccess:
                    return "3";

                case LoadFailed:
                    return "4";

                case AdOpened:
                    return "5";

                case AdClosed:
                    return "6";

                case AdClicked:
                    return "7";

                default:
                    return "0";
            }
        }
    }

}
