// Part of the stand-in for Google's expansion-file downloader library (see DownloaderClientMarshaller).
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

public interface IStub {
    Messenger getMessenger();

    void connect(Context c);

    void disconnect(Context c);
}
