/*
 * Entry point for AdMob in the mediation layer. It names the network, hands out the three
 * singleton ad modules, initializes the SDK, and builds the AdRequest that every module loads
 * with. Its isInitialized flag gates every load, show and destroy in the banner module and every
 * load, check and show in the interstitial and rewarded-video modules. The flag becomes true only
 * after MobileAds.initialize returns. Activity lifecycle calls pass only to the rewarded-video
 * module. initializeSdk runs the create and resume hooks right after the SDK comes up.
 */
package com.belnebex.mediation.admob;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdNetwork;
import com.belnebex.interfaces.IActivityEvents;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.mediation.MediationProvider;
import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

public class AdmobProvider implements IActivityEvents, MediationProvider
{
	private static final String TAG = "Mediation.AdmobProvider";
	private static final AdNetwork adNetwork = AdNetwork.ADMOB;
	private static AdmobProvider sInstance = null;
	
	/**
	 * Read by every module before it touches the SDK. It is false until initializeSdk succeeds and
	 * is reset if initialization throws.
	 */
	private boolean isInitialized = false;
	
	
	public static synchronized AdmobProvider getInstance()
	{
		if (sInstance == null) { sInstance = new AdmobProvider(); }
		return sInstance;
	}
	
	
	private AdmobProvider()
	{
	}
	
	
	@Override
	public AdNetwork getAdNetwork()
	{
		return adNetwork;
	}
	
	
	@Override
	public MediationModuleBanner getInstanceModuleBanner()
	{
		return AdmobModuleBanner.getInstance();
	}
	
	
	@Override
	public MediationModuleInterstitial getInstanceModuleInterstitial()
	{
		return AdmobModuleInterstitial.getInstance();
	}
	
	
	@Override
	public MediationModuleRewardedVideo getInstanceModuleRewardedVideo()
	{
		return AdmobModuleRewardedVideo.getInstance();
	}
	
	
	@Override
	public boolean isInitialized()
	{
		return isInitialized;
	}
	
	
	@Override
	public void initializeSdk()
	{
		try
		{
			// Initialization runs at most once. It needs both an app context and a non-empty app
			// id; without them the flag stays false and every module does nothing.
			if (!isInitialized() && Controller.getAppContext() != null)
			{
				if (!UtilsString.isNullOrEmpty(Cfg.Admob_appId))
				{
					MobileAds.initialize(Controller.getAppContext(), Cfg.Admob_appId);
					isInitialized = true;
					MediationEventsGate.getInstance().onSdkInitialized(adNetwork);
					
					// Runs the create and resume hooks immediately after setup, without waiting
					// for an activity callback.
					onActivityCreate();
					onActivityResume();
				}
			}
		}
		catch (Exception e)
		{
			Logger.exception(TAG, "initializeSdk", e);
			// Any exception leaves the provider uninitialized. This includes one thrown by the
			// gate after the flag was already set.
			isInitialized = false;
		}
	}
	
	
	/**
	 * Builds a new request on each call. If Admob_testDeviceId is "YES", a built-in device id is
	 * registered as a test device. Any other non-empty value is used as the device id itself. Null
	 * or empty adds no test device.
	 */
	public AdRequest getAdRequest()
	{
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		if (!UtilsString.isNullOrEmpty(Cfg.Admob_testDeviceId))
		{
			if (Cfg.Admob_testDeviceId.equals("YES"))
			{
				adRequestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
			} else {
				adRequestBuilder.addTestDevice(Cfg.Admob_testDeviceId);
			}
		}
		
		return adRequestBuilder.build();
	}
	
	
	@Override public void onActivityCreate()
	{
	}
	
	
	/**
	 * Only the rewarded-video module receives lifecycle events.
	 */
	@Override public void onActivityResume()
	{
		AdmobModuleRewardedVideo.getInstance().onActivityResume();
	}
	
	
	@Override public void onActivityPause()
	{
		AdmobModuleRewardedVideo.getInstance().onActivityPause();
	}
	
	
	@Override public void onActivityDestroy()
	{
		AdmobModuleRewardedVideo.getInstance().onActivityDestroy();
	}
	
	
}
