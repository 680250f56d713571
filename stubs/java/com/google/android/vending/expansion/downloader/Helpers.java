// Part of the stand-in for Google's expansion-file downloader library (see DownloaderClientMarshaller).
package com.google.android.vending.expansion.downloader;

import android.content.Context;

import java.util.Locale;

public class Helpers {
    /** Expansion files are named main|patch.<version code>.<package name>.obb. */
    public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode) {
        return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
    }

    /** Progress as megabytes done of megabytes in all, e.g. "1.50MB / 3.00MB". */
    public static String getDownloadProgressString(long overallProgress, long overallTotal) {
        return String.format(Locale.US, "%.2fMB / %.2fMB",
                overallProgress / (1024f * 1024f), overallTotal / (1024f * 1024f));
    }
}
