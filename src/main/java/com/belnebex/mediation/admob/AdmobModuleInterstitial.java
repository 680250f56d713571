/*
 * Precaches one AdMob interstitial, shows it on demand, and passes its listener callbacks on to
 * the mediation event gate. The expected order is precacheAd, then isReadyAd becomes true after
 * the SDK loads the ad, then showAd. precacheAd returns early while an ad object is held.
 * onAdClosed reports the close and then calls destroyAd, which drops the reference so the next
 * precacheAd starts a fresh request. A load failure marks hlpSilent, which blocks further
 * precaching while it reports silent. Every SDK-facing method does nothing until AdmobProvider is
 * initialized.
 */
package com.belnebex.mediation.admob;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleInterstitial;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class AdmobModuleInterstitial extends AdListener implements MediationModuleInterstitial
{
	private static final String TAG = "Mediation.Admob.Interstitial";
	private static final AdNetwork adNetwork = AdNetwork.ADMOB;
	private static AdmobModuleInterstitial sInstance = null;
	
	private final HlpSilent hlpSilent = new HlpSilent();
	/**
	 * Non-null from the moment precacheAd creates the ad, while it is still loading and after it
	 * has loaded, until destroyAd clears it.
	 */
	private InterstitialAd mCacheAdInstance = null;
	
	
	public static synchronized AdmobModuleInterstitial getInstance()
	{
		if (sInstance == null) { sInstance = new AdmobModuleInterstitial(); }
		return sInstance;
	}
	
	
	private AdmobModuleInterstitial()
	{
	}
	
	
	/**
	 * Returns early when an ad object already exists, whether it is loading or loaded, so repeated
	 * calls never start parallel requests.
	 */
	@Override public void precacheAd()
	{
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (mCacheAdInstance == null && !isReadyAd() && Controller.getAppContext() != null)
				{
					if (!UtilsString.isNullOrEmpty(Cfg.Admob_interstitialUnitId))
					{
						if (hlpSilent.isSilent())
						{
							Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
						} else {
							
							mCacheAdInstance = new InterstitialAd(Controller.getAppContext());
							mCacheAdInstance.setAdUnitId(Cfg.Admob_interstitialUnitId);
							// The listener is set before the request goes out, so no load callback
							// is missed.
							mCacheAdInstance.setAdListener(this);
							mCacheAdInstance.loadAd(AdmobProvider.getInstance().getAdRequest());
							MediationEventsGate.getInstance().onInterstitialAdStartCache(adNetwork);
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.exception(TAG, "precacheAd", e);
				// An exception during setup discards the partly built ad, so the next call can try
				// again.
				mCacheAdInstance = null;
			}
		}
	}
	
	
	/**
	 * True only if an ad is held and the SDK reports it loaded. A missing SDK, a null ad or an
	 * exception all yield false.
	 */
	@Override public boolean isReadyAd()
	{
		boolean result = false;
		
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (mCacheAdInstance != null && mCacheAdInstance.isLoaded()) { result = true; }
			} catch (Exception e) { Logger.exception(TAG, "isReadyAd", e); }
		}
		
		return result;
	}
	
	
	@Override public boolean showAd()
	{
		boolean result = false;
		
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				// Going through isReadyAd guarantees that mCacheAdInstance is non-null and loaded
				// before show is called.
				if (isReadyAd()) { mCacheAdInstance.show(); result = true; }
			} catch (Exception e) { Logger.exception(TAG, "showAd", e); }
		}
		
		return result;
	}
	
	
	/**
	 * Only drops the reference. No SDK call is made here.
	 */
	@Override public void destroyAd()
	{
		try
		{
			if (mCacheAdInstance != null) { mCacheAdInstance = null; }
		} catch (Exception e) { Logger.exception(TAG, "destroyAd", e); }
	}
	
	
	@Override public void onAdLoaded()
	{
		MediationEventsGate.getInstance().onInterstitialAdLoaded(adNetwork);
	}
	
	
	@Override public void onAdFailedToLoad(int errorCode)
	{
		// The module is marked silent before the gate is told of the failure.
		hlpSilent.fixAsSilent(adNetwork, AdModule.INTERSTITIAL, errorCode); // important
		
		MediationEventsGate.getInstance().onInterstitialAdFailedToLoad(adNetwork, errorCode, "");
	}
	
	
	@Override public void onAdOpened()
	{
		MediationEventsGate.getInstance().onInterstitialAdOpened(adNetwork);
	}
	
	
	@Override public void onAdClosed()
	{
		MediationEventsGate.getInstance().onInterstitialAdClosed(adNetwork);
		
		// Reporting the close comes first, then the ad is discarded, so the next precacheAd
		// creates a new one instead of returning early.
		destroyAd();
	}
	
	
	@Override public void onAdLeftApplication()
	{
		// For interstitials, leaving the application is what counts as the click.
		MediationEventsGate.getInstance().onInterstitialAdClicked(adNetwork);
	}
	
	
}
