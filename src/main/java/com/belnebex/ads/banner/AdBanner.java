/*
 * Public banner controls: they choose a banner height, convert it to pixels and hand start/stop
 * requests to the AdBannerIn singleton. detectBestBannerSize measures the screen's long or short
 * side in density-independent units, depending on the configured orientation. It caches the chosen
 * size so later calls skip the measurement. The no-argument start and height methods both rely on
 * that detected size. The methods that need a context get it from Controller, so setup must have
 * run first, and their errors are logged rather than thrown.
 */
package com.belnebex.ads.banner;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.belnebex.BelneBex;
import com.belnebex.core.Cfg;
import com.belnebex.core.Controller;
import com.belnebex.core.Logger;

/***
 * PUBLIC API methods
 */
public class AdBanner {

    private static final String TAG = "Ads.Banner.AdBanner";

    /**
     * Holds the cached result of detectBestBannerSize. It stays null until a detection succeeds,
     * because the fallback path returns a size without storing it.
     */
    private static UniversalBannerSize detectedBannerSize = null;

    public enum UniversalBannerSize {
        BANNER_HEIGHT_50,
        BANNER_HEIGHT_90
    }

    /***
     * PUBLIC API methods
     */
    public static void startRequestAndShowBanner() {
        startRequestAndShowBanner(detectBestBannerSize());
    }
    public static void startRequestAndShowBanner(UniversalBannerSize bannerSize) {
        try {
            // This check comes before the switch, which would otherwise throw a
            // NullPointerException with no message. Either way the error lands in the catch below
            // and is only logged.
            if (bannerSize == null) {
                throw new Exception("bannerSize cannot be null. To request banners require define correct value");
            }
            switch (bannerSize) {
                case BANNER_HEIGHT_50:
                case BANNER_HEIGHT_90: {
                    AdBannerIn.getInstance().startRequestAndShowBanner(bannerSize);
                } break;
                default: {
                    throw new Exception("Undefined bannerSize");
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "startRequestAndShowBanner", e.getMessage());
        }
    }

    public static void stopRequestsAndHideBanner() {
        AdBannerIn.getInstance().stopRequestsAndHideBanner();
    }

    public static void setRefreshTimeout(int timeout) {
        // The value is in seconds: AdBannerIn compares it with the seconds since a banner loaded,
        // and zero or a negative value turns forced refresh off.
        Cfg.BannerForcedRefresh = timeout;
    }

    public static UniversalBannerSize detectBestBannerSize() {
        // Once set, the cached size is reused for the rest of the process, even if the orientation
        // setting changes later.
        if (AdBanner.detectedBannerSize != null) {
            return AdBanner.detectedBannerSize;
        }
        try {
            Context context = Controller.getAppContext();
            if (context == null) {
                throw new Exception("Context cannot be null. Call BelneBex.setAppIdAndSecret() before");
            }

            // Fetch screen display size (size of full screen)
            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            // Dividing pixels by density gives dp. For example, 1080x1920 pixels at density 3.0
            // gives 360x640 dp.
            float dWidth = displayMetrics.widthPixels/displayMetrics.density;
            float dHeight = displayMetrics.heightPixels/displayMetrics.density;

            // Normalize screenWidth & screenHeight for possible change of screen orientation
            int normalizedHeight;
            // In portrait the larger side counts as the height, otherwise the smaller, so the
            // result does not depend on how the device is held when measured. For the 360x640
            // example this gives 640 in portrait and 360 in landscape.
            if (Cfg.AppOrientation == BelneBex.Orientation.PORTRAIT) {
                normalizedHeight = (int) (Math.max(dWidth, dHeight));
            }
            else {
                normalizedHeight = (int) (Math.min(dWidth, dHeight));
            }


            // set detectedBannerSize for current resolution
            if (normalizedHeight > 720) {
                // Heights strictly above 720 dp get the 90-point banner. Exactly 720 and below get
                // 50, so the 640 dp example yields BANNER_HEIGHT_50.
                AdBanner.detectedBannerSize = UniversalBannerSize.BANNER_HEIGHT_90;
            }
            else {
                AdBanner.detectedBannerSize = UniversalBannerSize.BANNER_HEIGHT_50;
            }

            return AdBanner.detectedBannerSize;
        } catch (Exception e) {
            Logger.error(TAG, "detectBestBannerSize", e.getLocalizedMessage());

            // Can't detect best bannerSize for resolution, so set
            // BANNER_HEIGHT_50 by default
            Logger.exception(TAG, "detectBestBannerSize", e);
            // The fallback is not cached, so the next call measures again.
            return UniversalBannerSize.BANNER_HEIGHT_50;
        }
    }

    public static int getBannerHeightPx() {
        return getBannerHeightPx(detectBestBannerSize());
    }
    public static int getBannerHeightPx(UniversalBannerSize bannerSize) {
        int bannerHeightPx = 0;
        try {
            Context context = Controller.getAppContext();
            if (context == null) {
                throw new Exception("Context cannot be null. Call BelneBex.setAppIdAndSecret() before");
            }
            if (bannerSize == null) {
                throw new Exception("bannerSize cannot be null");
            }

            int bannerSizeHeightPt;
            // Any size other than BANNER_HEIGHT_90 maps to 50 points.
            switch (bannerSize) {
                case BANNER_HEIGHT_90: {
                    bannerSizeHeightPt = 90;
                } break;
                default: {
                    bannerSizeHeightPt = 50;
                } break;
            }

            // applyDimension scales dp by the display density, and the cast then truncates. At
            // density 2.625, a 50 dp banner is 131.25 and is returned as 131.
            bannerHeightPx = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    bannerSizeHeightPt,
                    context.getResources().getDisplayMetrics()
            );

        } catch (Exception e) {
            Logger.error(TAG, "getBannerHeightPx", e.getLocalizedMessage());
            Logger.exception(TAG, "getBannerHeightPx", e);
        }
        // The result stays 0 when the context is missing, the size is null or the conversion
        // throws, so callers should treat 0 as unknown.
        return bannerHeightPx;
    }
}
