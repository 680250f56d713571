/*
 * Loads a single AdMob banner into the shared banner holder and passes its listener callbacks on
 * to the mediation event gate. loadAd picks an AdMob size from the app's banner setting, tears
 * down any earlier view through destroyAd, builds a new AdView and sends a request only after the
 * holder accepts the view. The one instance listens to its own view. A failed load marks
 * hlpSilent, and loadAd then skips loading while hlpSilent reports silent. Nothing runs until
 * AdmobProvider reports the SDK as initialized.
 */
package com.belnebex.mediation.admob;

import android.view.View;

import com.belnebex.ads.banner.AdBannerHolder;
import com.belnebex.ads.banner.AdBannerIn;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleBanner;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobModuleBanner extends AdListener implements MediationModuleBanner
{
	private static final String TAG = "Mediation.Admob.Banner";
	private static final AdNetwork adNetwork = AdNetwork.ADMOB;
	/**
	 * Lazily created by getInstance; the constructor is private, so every caller shares this one
	 * object and its view.
	 */
	private static AdmobModuleBanner sInstance = null;
	
	/**
	 * Silent state for this module only: a load failure feeds it, and loadAd checks it before
	 * building a view.
	 */
	private final HlpSilent hlpSilent = new HlpSilent();
	/**
	 * The view currently in the holder, or null when none was built, the holder refused it, or an
	 * exception hit.
	 */
	private AdView mBannerView = null;
	
	
	/**
	 * Synchronized so two threads making the first call cannot each create an instance.
	 */
	public static synchronized AdmobModuleBanner getInstance()
	{
		if (sInstance == null) { sInstance = new AdmobModuleBanner(); }
		return sInstance;
	}
	
	
	private AdmobModuleBanner()
	{
	}
	
	
	/**
	 * Returns true only when a request was actually sent. It returns false when the SDK is not
	 * initialized, the unit id is empty, there is no app context, the module is silent, the holder
	 * refuses the view, or anything throws.
	 */
	@Override public boolean loadAd()
	{
		boolean result = false;
		
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (!UtilsString.isNullOrEmpty(Cfg.Admob_bannerUnitId) && Controller.getAppContext() != null)
				{
					if (hlpSilent.isSilent())
					{
						Logger.debug(TAG, "loadAd", "Ignore, because has silent-state");
					} else {
						
						AdSize bannerSize;
					
						// BANNER_HEIGHT_90 maps to the 728x90 LEADERBOARD size, and every other
						// setting falls back to the 320x50 BANNER size.
						switch (AdBannerIn.getInstance().getBannerSize())
						{
							case BANNER_HEIGHT_90: bannerSize = AdSize.LEADERBOARD; break;
							
							default: bannerSize = AdSize.BANNER; break;
						}
						
						// Clears the previous view first, so it leaves the holder and stops
						// delivering callbacks to this shared listener.
						destroyAd();
						mBannerView = new AdView(Controller.getAppContext());
						mBannerView.setAdUnitId(Cfg.Admob_bannerUnitId);
						mBannerView.setAdSize(bannerSize);
						
						// A refused view gets no listener and no request, so it raises no events
						// and is simply dropped.
						if (!AdBannerHolder.getInstance().addBannerView(mBannerView))
						{
							mBannerView = null;
						} else {
							// The listener is attached before loadAd, so the load result reaches
							// onAdLoaded or onAdFailedToLoad.
							mBannerView.setAdListener(this);
							mBannerView.loadAd(AdmobProvider.getInstance().getAdRequest());
							MediationEventsGate.getInstance().onBannerAdStartLoading(adNetwork);
							result = true;
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.exception(TAG, "loadAd", e);
				mBannerView = null;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Removes the view from the holder, detaches this listener, and destroys the view. It does
	 * nothing while the SDK is uninitialized.
	 */
	@Override public void destroyAd()
	{
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				AdBannerHolder.getInstance().dropBannerView(mBannerView);
				
				if (mBannerView != null)
				{
					mBannerView.setAdListener(null);
					mBannerView.destroy();
					mBannerView = null;
				}
			}
			catch (Exception e)
			{
				Logger.exception(TAG, "destroyAd", e);
				mBannerView = null;
			}
		}
	}
	
	
	@Override public void onAdLoaded()
	{
		try
		{
			if (mBannerView != null)
			{
				// Switching from GONE back to VISIBLE forces a new layout pass, so the view is
				// measured again now that it has content.
				mBannerView.setVisibility(View.GONE);
				mBannerView.setVisibility(View.VISIBLE);
			}
			
			MediationEventsGate.getInstance().onBannerAdLoaded(adNetwork);
		} catch (Exception e) {}
	}
	
	
	@Override public void onAdFailedToLoad(int errorCode)
	{
		// The failure code goes to hlpSilent before the gate hears of it, so a loadAd triggered by
		// the gate's reaction already sees the silent state.
		hlpSilent.fixAsSilent(adNetwork, AdModule.BANNER, errorCode); // important
		
		MediationEventsGate.getInstance().onBannerAdFailedToLoad(adNetwork, errorCode, "");
	}
	
	
	@Override public void onAdOpened()
	{
		// For banners, opening the ad counts as the click.
		MediationEventsGate.getInstance().onBannerAdClicked(adNetwork);
	}
	
	
	/**
	 * Leaving the app is not reported for banners.
	 */
	@Override public void onAdLeftApplication()
	{
		// empty
	}
	
	
}
