// Part of the stand-in for Google's expansion-file downloader library (see DownloaderClientMarshaller).
package com.google.android.vending.expansion.downloader;

public class Constants {
    /** Where expansion files live, below external storage and above the package's own folder. */
    public static final String EXP_PATH = "/Android/obb/";
}
