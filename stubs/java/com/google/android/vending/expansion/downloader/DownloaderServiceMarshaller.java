// Part of the stand-in for Google's expansion-file downloader library (see DownloaderClientMarshaller):
// no download service runs here, so the proxy has nobody to tell.
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public class DownloaderServiceMarshaller {
    public static IDownloaderService CreateProxy(Messenger msg) {
        return clientMessenger -> {
        };
    }
}
