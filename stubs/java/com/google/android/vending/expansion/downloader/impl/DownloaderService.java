// Stand-in for Google's expansion-file downloader service base class (see
// DownloaderClientMarshaller): no licence server grants a download here, so the service has nothing
// to fetch and offers no binding. A subclass names its licence key and its alarm receiver.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
