/*
 * Finds the ad network providers present in the build and registers each one with its banner,
 * interstitial and rewarded-video modules, then passes activity lifecycle calls on to them.
 * initialize must run first. It looks up each provider class by name, calls that class's static
 * getInstance through reflection, and fills maps keyed by AdNetwork that the getters and lifecycle
 * methods read. SDK start-up waits for onExecTickLogic, which takes networks from
 * Cfg.InitAdNetworksQueue a few per tick and calls initializeSdk only on registered providers.
 */
package com.belnebex.mediation;

import com.belnebex.core.Cfg;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.interfaces.ITickEvents;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class Mediation implements IActivityEvents, ITickEvents {

    private static final String TAG = "Mediation";

    private static Mediation sInstance = null;

    /**
     * Holds at most one provider per AdNetwork. A module map has an entry only when the provider
     * supplied that ad format.
     */
    private final HashMap<AdNetwork, MediationProvider> providersList;

    private final HashMap<AdNetwork, MediationModuleBanner> modulesBanner;
    private final HashMap<AdNetwork, MediationModuleInterstitial> modulesInterstitial;
    private final HashMap<AdNetwork, MediationModuleRewardedVideo> modulesRewardedVideo;

    private Mediation() {
        providersList = new HashMap<>();

        modulesBanner = new HashMap<>();
        modulesInterstitial = new HashMap<>();
        modulesRewardedVideo = new HashMap<>();
    }

    public static synchronized Mediation getInstance() {
        if(sInstance == null) {
            sInstance = new Mediation();
        }
        return sInstance;
    }

    public void initialize() {
        initializeModules();
    }

    void initializeModules() {
        // Each class is loaded by name. If a provider class is not in the build,
        // ClassNotFoundException is logged and the loop carries on with the rest.
        final String[] providerPackagesList = {
            "com.belnebex.mediation.adcolony.AdColonyProvider",
            "com.belnebex.mediation.admob.AdmobProvider",
            "com.belnebex.mediation.applovin.AppLovinProvider",
            "com.belnebex.mediation.chartboost.ChartboostProvider",
            "com.belnebex.mediation.facebookads.FacebookAdsProvider",
            "com.belnebex.mediation.unityads.UnityAdsProvider"
        };

        for(int i = 0; i < providerPackagesList.length; i++) {
            try {
                String providerPackageId = providerPackagesList[i];
                Class<?> providerClass = Class.forName(providerPackageId);
                Method method = providerClass.getDeclaredMethod("getInstance");
                // Method.invoke ignores the null target for a static method; the result is cast
                // straight to MediationProvider.
                MediationProvider providerInstance = (MediationProvider) method.invoke(null, (Object[]) null);

                // register provider and its ad modules
                initializeProviderAndModules(providerInstance);

                Logger.debug(TAG, "initializeModules", "Provider class [" + providerPackageId + "] successfully initialized");
            } catch(ClassNotFoundException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch(NoSuchMethodException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch(IllegalAccessException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch(IllegalArgumentException e) {
                Logger.exception(TAG, "initializeModules", e);
            } catch(InvocationTargetException e) {
                Logger.exception(TAG, "initializeModules", e);
            }
        }
    }

    void initializeProviderAndModules(MediationProvider providerInstance) {
        AdNetwork adNetwork = providerInstance.getAdNetwork();
        // The first provider registered for a network wins. A later one with the same AdNetwork is
        // ignored, along with its modules.
        if(providersList.containsKey(adNetwork) == false) {
            providersList.put(adNetwork, providerInstance);

            MediationModuleBanner moduleBnr = providerInstance.getInstanceModuleBanner();
            // A null module means the provider returned none for that format, so getModuleBanner
            // and its siblings return null for that network.
            if(moduleBnr != null) {
                modulesBanner.put(adNetwork, moduleBnr);
            }

            MediationModuleInterstitial moduleInt = providerInstance.getInstanceModuleInterstitial();
            if(moduleInt != null) {
                modulesInterstitial.put(adNetwork, moduleInt);
            }

            MediationModuleRewardedVideo moduleRwV = providerInstance.getInstanceModuleRewardedVideo();
            if(moduleRwV != null) {
                modulesRewardedVideo.put(adNetwork, moduleRwV);
            }
        }
    }

    private MediationProvider getProvider(AdNetwork adNetwork) {
        return providersList.containsKey(adNetwork) ? providersList.get(adNetwork) : null;
    }

    public MediationModuleBanner getModuleBanner(AdNetwork adNetwork) {
        return modulesBanner.containsKey(adNetwork) ? modulesBanner.get(adNetwork) : null;
    }

    public MediationModuleInterstitial getModuleInterstitial(AdNetwork adNetwork) {
        return modulesInterstitial.containsKey(adNetwork) ? modulesInterstitial.get(adNetwork) : null;
    }

    public MediationModuleRewardedVideo getModuleRewardedVideo(AdNetwork adNetwork) {
        return modulesRewardedVideo.containsKey(adNetwork) ? modulesRewardedVideo.get(adNetwork) : null;
    }

    @Override
    public void onExecTickLogic() {
        int curInitializedCounts = 0;

        try {
            // Pops networks from the head of the queue until it is empty or
            // InitAdNetworks_CountPerTick providers have been initialized; a limit of zero or less
            // drains the whole queue in one tick. Networks without a registered provider are
            // removed but not counted. Example with limit 2 and queue [ADMOB, UNDEFINED,
            // FACEBOOK_ADS, UNITY_ADS], all three real networks registered: one tick starts ADMOB,
            // drops UNDEFINED and starts FACEBOOK_ADS, and the next tick starts UNITY_ADS.
            do {
                if(Cfg.InitAdNetworksQueue.size() <= 0) {
                    break;
                }

                AdNetwork adNetwork = Cfg.InitAdNetworksQueue.get(0);
                // The network is removed before initializeSdk runs, so one whose start-up throws
                // is not retried. The exception also ends this tick.
                Cfg.InitAdNetworksQueue.removeElementAt(0);

                MediationProvider providerInstance = getProvider(adNetwork);
                if(providerInstance != null) {
                    providerInstance.initializeSdk();
                    curInitializedCounts++;
                }
            } while(Cfg.InitAdNetworks_CountPerTick <= 0 || curInitializedCounts < Cfg.InitAdNetworks_CountPerTick);
        } catch(Exception e) {
            Logger.exception(TAG, "onExecTickLogic", e);
        }
    }

    @Override
    public void onActivityCreate() {
        // Calls go out in HashMap iteration order, which does not follow registration order.
        for(MediationProvider providerInstance : providersList.values()) {
            providerInstance.onActivityCreate();
        }
    }

    @Override
    public void onActivityResume() {
        for(MediationProvider providerInstance : providersList.values()) {
            providerInstance.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        for(MediationProvider providerInstance : providersList.values()) {
            providerInstance.onActivityPause();
        }
    }

    @Override
    public void onActivityDestroy() {
        for(MediationProvider providerInstance : providersList.values()) {
            providerInstance.onActivityDestroy();
        }
    }

}
