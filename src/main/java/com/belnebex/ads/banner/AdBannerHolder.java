/*
 * Lazily builds one full-screen RelativeLayout on the current activity and places banner views at
 * its top, centred horizontally. The layout is created on the next add or drop after its reference
 * is null, using Controller.getAppActivity and addContentView. It is forgotten on activity
 * destroy, so the next request builds it on whichever activity is current. Adding a banner makes
 * the layout visible; dropping one removes that view and hides the layout. A failure to build the
 * layout is logged once, until resetState_getHolderLayoutExceptionDidNotify clears the flag.
 */
package com.belnebex.ads.banner;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.belnebex.core.Controller;
import com.belnebex.core.Logger;
import com.belnebex.interfaces.IActivityEvents;

public class AdBannerHolder implements IActivityEvents {

    private static final String TAG = "Ads.Banner.AdBannerHolder";

    private static AdBannerHolder sInstance = null;

    private RelativeLayout holderLayout = null;

    /**
     * Stops getHolderLayout from logging the same failure on every call, for example while no
     * activity is available.
     */
    private boolean isGetHolderLayoutExceptionDidNotify = false;

    /**
     * Synchronized, so concurrent first calls still share a single instance.
     */
    public static synchronized AdBannerHolder getInstance() {
        if (sInstance == null) {
            sInstance = new AdBannerHolder();
        }
        return sInstance;
    }

    private AdBannerHolder() {
    }

    /***
     * IActivityEvents
     */
    @Override
    public void onActivityCreate() {

    }

    @Override
    public void onActivityResume() {

    }

    @Override
    public void onActivityPause() {

    }

    @Override
    public void onActivityDestroy() {
        try {
            // Only the reference is cleared, so the next getHolderLayout call attaches a fresh
            // layout to whichever activity is current then.
            holderLayout = null;
        } catch (Exception e) {
            Logger.exception(TAG, "onActivityDestroy", e);
        }
    }


    /**
     * PUBLIC API methods
     */

    public boolean addBannerView(View bannerView) {
        // Returns false without throwing when the view is null, the position rules could not be
        // built, or no holder layout could be obtained.
        boolean isAdded = false;
        if (bannerView != null) {
            RelativeLayout.LayoutParams bannerPosRules = getBannerPositionRules();
            if (bannerPosRules != null) {
                try {
                    RelativeLayout holderLayout = getHolderLayout();
                    if (holderLayout != null) {
                        // Visibility is restored before adding because dropBannerView leaves the
                        // layout GONE.
                        holderLayout.setVisibility(View.VISIBLE);
                        holderLayout.addView(bannerView, bannerPosRules);
                        isAdded = true;
                    }
                } catch (Exception e) {
                    Logger.exception(TAG, "addBannerView", e);
                }
            }
        }
        return isAdded;
    }

    public void dropBannerView(View bannerView) {
        try {
            RelativeLayout holderLayout = getHolderLayout();
            if (holderLayout != null) {
                if (bannerView != null) {
                    holderLayout.removeView(bannerView);
                }
                // The layout is hidden even when bannerView is null. A drop made before any layout
                // exists still creates and attaches one through getHolderLayout, then hides it.
                holderLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            Logger.exception(TAG, "dropBannerView", e);
        }
    }

    /**
     * PRIVATE methods
     */
    private RelativeLayout getHolderLayout() {
        if (this.holderLayout == null) {

            try {
                Activity activity = Controller.getAppActivity();
                if (activity == null) throw new Exception("Activity is NULL");

                // The new layout fills the content area and is layered over the activity's
                // existing content by addContentView, rather than replacing it.
                this.holderLayout = new RelativeLayout(activity);
                this.holderLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                );
                activity.addContentView(this.holderLayout, rlp);
            } catch (Exception e) {
                if (!this.isGetHolderLayoutExceptionDidNotify) {
                    Logger.exception(TAG, "getHolderLayout", e);
                    this.isGetHolderLayoutExceptionDidNotify = true;
                }
            }

        }
        return this.holderLayout;
    }

    /**
     * Lets callers re-enable the one-time failure log in getHolderLayout.
     */
    public void resetState_getHolderLayoutExceptionDidNotify() {
        this.isGetHolderLayoutExceptionDidNotify = false;
    }

    private RelativeLayout.LayoutParams getBannerPositionRules() {
        RelativeLayout.LayoutParams bannerPosRules;
        try {
            bannerPosRules = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            );
            // Full width and wrap-content height, aligned to the parent's top, so the banner sits
            // along the top edge of the screen.
            bannerPosRules.addRule(RelativeLayout.CENTER_HORIZONTAL);
            bannerPosRules.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        } catch (Exception e) {
            Logger.exception(TAG, "getBannerPositionRules", e);
            bannerPosRules = null;
        }
        return bannerPosRules;
    }
}
