/*
 * Precaches and plays an AdMob rewarded video and passes its callbacks on to the mediation event
 * gate. It also tracks the outcome of a play across several callbacks. playAd resets the outcome
 * to SKIPPED with no reward. onRewarded overwrites it with COMPLETED and the reward.
 * onRewardedVideoAdClosed hands all three values to the gate and then discards the ad. So a close
 * without a reward is reported as skipped. Loading follows the interstitial pattern: one held ad
 * at a time, blocked while hlpSilent reports silent. AdmobProvider forwards activity lifecycle
 * calls to this module.
 */
package com.belnebex.mediation.admob;

import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;
import com.belnebex.enums.RewardedVideoFinishState;
import com.belnebex.mediation.MediationEventsGate;
import com.belnebex.mediation.MediationModuleRewardedVideo;
import com.belnebex.utils.HlpSilent;
import com.belnebex.utils.UtilsString;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class AdmobModuleRewardedVideo implements MediationModuleRewardedVideo, RewardedVideoAdListener
{
	private static final String TAG = "Mediation.Admob.RewardedVideo";
	private static final AdNetwork adNetwork = AdNetwork.ADMOB;
	private static AdmobModuleRewardedVideo sInstance = null;
	
	private final HlpSilent hlpSilent = new HlpSilent();
	/**
	 * Set by precacheAd and cleared by destroyAd. While it is non-null, precacheAd does nothing.
	 */
	private RewardedVideoAd mCacheAdInstance = null;
	
	
	public static synchronized AdmobModuleRewardedVideo getInstance()
	{
		if (sInstance == null) { sInstance = new AdmobModuleRewardedVideo(); }
		return sInstance;
	}
	
	
	private AdmobModuleRewardedVideo()
	{
	}
	
	
	/**
	 * These three fields are written by playAd and onRewarded and read once by
	 * onRewardedVideoAdClosed.
	 */
	private RewardedVideoFinishState lastFinishState;     // Store for MediationEventsGate
	private int lastRewardAmount;
	private String lastRewardCurrency;
	
	
	@Override public void precacheAd()
	{
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (mCacheAdInstance == null && !isReadyAd() && Controller.getAppContext() != null)
				{
					if (!UtilsString.isNullOrEmpty(Cfg.Admob_rewardedVideoUnitId))
					{
						if (hlpSilent.isSilent())
						{
							Logger.debug(TAG, "precacheAd", "Ignore, because has silent-state");
						} else {
							
							mCacheAdInstance = MobileAds.getRewardedVideoAdInstance(Controller.getAppContext());
							// The listener is registered before loadAd, so the load result and the
							// reward callbacks all reach this instance.
							mCacheAdInstance.setRewardedVideoAdListener(this);
							mCacheAdInstance.loadAd(Cfg.Admob_rewardedVideoUnitId, AdmobProvider.getInstance().getAdRequest());
							MediationEventsGate.getInstance().onRewardedVideoAdStartCache(adNetwork);
						}
					}
				}
			}
			catch (Exception e)
			{
				Logger.exception(TAG, "precacheAd", e);
				// Any exception clears the held ad, so a later precacheAd can try again.
				mCacheAdInstance = null;
			}
		}
	}
	
	
	/**
	 * True only if an ad is held and the SDK reports it loaded. Otherwise, or on any exception, it
	 * returns false.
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
	
	
	/**
	 * The outcome is reset before show. Example: the first play rewards 10 of some currency, and
	 * the second play is closed early. The second close then reports SKIPPED, 0, "" rather than
	 * repeating COMPLETED, 10.
	 */
	@Override public boolean playAd()
	{
		boolean result = false;
		
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (isReadyAd())
				{
					// @formatter:off
					lastFinishState = RewardedVideoFinishState.SKIPPED;
					lastRewardAmount = 0;
					lastRewardCurrency = "";
					// @formatter:on
					
					mCacheAdInstance.show(); result = true;
				}
			} catch (Exception e) { Logger.exception(TAG, "playAd", e); }
		}
		
		return result;
	}
	
	
	@Override public void destroyAd()
	{
		try
		{
			// Only drops the reference, which lets the next precacheAd request a new video.
			if (mCacheAdInstance != null) { mCacheAdInstance = null; }
		} catch (Exception e) { Logger.exception(TAG, "destroyAd", e); }
	}
	
	
	void onActivityResume()
	{
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (mCacheAdInstance != null) { }
			} catch (Exception e) { Logger.exception(TAG, "onActivityResume", e); }
		}
	}
	
	
	void onActivityPause()
	{
		if (AdmobProvider.getInstance().isInitialized())
		{
			try
			{
				if (mCacheAdInstance != null) { }
			} catch (Exception e) { Logger.exception(TAG, "onActivityPause", e); }
		}
	}
	
	
	/**
	 * When the activity goes away, the held ad is dropped, so the next precache builds a new one.
	 */
	void onActivityDestroy()
	{
		destroyAd();
	}
	
	
	@Override public void onRewardedVideoAdLoaded()
	{
		MediationEventsGate.getInstance().onRewardedVideoAdLoaded(adNetwork);
	}
	
	
	@Override public void onRewardedVideoAdFailedToLoad(int errorCode)
	{
		// The module is marked silent before the gate is told, so a precache triggered by the gate
		// is already blocked.
		hlpSilent.fixAsSilent(adNetwork, AdModule.REWARDED_VIDEO, errorCode); // important
		
		MediationEventsGate.getInstance().onRewardedVideoAdFailedToLoad(adNetwork, errorCode, "");
	}
	
	
	@Override public void onRewardedVideoAdOpened()
	{
		MediationEventsGate.getInstance().onRewardedVideoAdOpened(adNetwork);
	}
	
	
	@Override public void onRewardedVideoStarted()
	{
		// empty
	}
	
	
	@Override public void onRewardedVideoAdClosed()
	{
		// The close is the single point where the play's outcome is reported, using whatever
		// playAd and onRewarded left in the three fields.
		MediationEventsGate.getInstance()
				.onRewardedVideoAdClosed(adNetwork, lastFinishState, lastRewardAmount, lastRewardCurrency);
		
		destroyAd();
	}
	
	
	@Override public void onRewardedVideoAdLeftApplication()
	{
		MediationEventsGate.getInstance().onRewardedVideoAdClicked(adNetwork);
	}
	
	
	/**
	 * Completion plays no part in the reported outcome. Only onRewarded switches it to COMPLETED.
	 */
	@Override public void onRewardedVideoCompleted()
	{
		// empty
	}
	
	
	/**
	 * The state becomes COMPLETED before the reward is read. If reading the reward throws, the
	 * close still reports COMPLETED, with amount 0 and an empty currency.
	 */
	@Override public void onRewarded(RewardItem reward)
	{
		lastFinishState = RewardedVideoFinishState.COMPLETED;
		
		try
		{
			lastRewardAmount = reward.getAmount();
			lastRewardCurrency = reward.getType();
		} catch (Exception e) {
			lastRewardAmount = 0;
			lastRewardCurrency = "";
			Logger.exception(TAG, "onRewarded", e);
		}
	}
	
	
}
