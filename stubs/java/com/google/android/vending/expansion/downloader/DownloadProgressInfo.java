// Part of the stand-in for Google's expansion-file downloader library (see DownloaderClientMarshaller).
package com.google.android.vending.expansion.downloader;

public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
