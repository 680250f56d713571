/*
 * Tracks one silence window per instance. fixAsSilent turns an ad network, ad module and error
 * code into a timeout in seconds read from Cfg; a nonzero timeout records the start time and
 * duration. isSilent then returns true until that many seconds have passed, and the first check
 * after that clears the window.
 */
package com.belnebex.utils;

import com.belnebex.core.Cfg;
import com.belnebex.enums.AdModule;
import com.belnebex.enums.AdNetwork;

public class HlpSilent {
	private long silent_since_ts_ms = 0;
	private float silent_duration_sec = 0;

	public boolean fixAsSilent(final AdNetwork adn, final AdModule adm, final int error) {
		boolean silenced = false;
		try {
			String adn_sn = adn.getShortcut();
			String error_str = String.valueOf(error);
			String adm_sn;
			switch(adm) {
				case BANNER: adm_sn = "b"; break;
				case INTERSTITIAL: adm_sn = "i"; break;
				case REWARDED_VIDEO: adm_sn = "r"; break;
				// Modules other than these three return false without reading any configuration.
				default: return silenced;
			}
			// Most specific key first, falling back to wildcards
			if(fixAsSilent(Cfg.getSilentTimeout(adn_sn + adm_sn + error_str)))	silenced = true;	// ADMODULE + ERROR
			else
			if(fixAsSilent(Cfg.getSilentTimeout(adn_sn + "*" + error_str)))		silenced = true;	// ERROR
			else
			if(fixAsSilent(Cfg.getSilentTimeout(adn_sn + adm_sn + "*")))		silenced = true;	// ADMODULE
			else
			if(fixAsSilent(Cfg.getSilentTimeout(adn_sn + "**")))				silenced = true;	// ADNETWORK
		} catch(Exception e) { }
		// An exception, such as a null network or a null module reaching the switch, also ends
		// here with false.
		return silenced;
	}
	private boolean fixAsSilent(int sec) {
		final boolean silenced;
		// A timeout of zero means no rule matched this key, and any window already running is left
		// unchanged.
		if(sec == 0) { silenced = false; } else {
			silent_since_ts_ms = UtilsDateTime.getTsMsNow();
			silent_duration_sec = sec;
			silenced = true;
		}
		return silenced;
	}
	public boolean isSilent() {
		boolean silent = false;
		if(silent_since_ts_ms != 0) {
			final float elapsed_sec = UtilsDateTime.getSecondsAfterTsMs(silent_since_ts_ms);
			// With a 30-second timeout, a check 30.0 s later is still silent. At 30.5 s both
			// fields reset, so later checks skip the time arithmetic.
			if(elapsed_sec <= silent_duration_sec){ silent = true; } else {
				silent_since_ts_ms = 0;
				silent_duration_sec = 0;
				silent = false;
			}
		}
		return silent;
	}
}
