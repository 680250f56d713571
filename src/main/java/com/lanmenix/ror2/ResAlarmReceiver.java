/*
 * Broadcast receiver that, on any intent, asks the expansion-file downloader to start
 * ResDownloaderService if the download still needs to run.
 */
package com.lanmenix.ror2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class ResAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent,
                    ResDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package entry is only printed, and the broadcast ends without starting the
            // service.
            e.printStackTrace();
        }
    }
}
