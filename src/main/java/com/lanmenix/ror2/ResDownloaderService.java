package com.lanmenix.ror2;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The expansion-file download service that GLActivity and ResAlarmReceiver start; it checks the
 * licence with the app's billing key and is woken by ResAlarmReceiver.
 */
public class ResDownloaderService extends DownloaderService {
	@Override
	public String getPublicKey() {
		return Constants.BILLING_LICENSE_KEY;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// Given as a class literal, so renaming ResAlarmReceiver keeps this in step.
		return ResAlarmReceiver.class.getName();
	}
}
