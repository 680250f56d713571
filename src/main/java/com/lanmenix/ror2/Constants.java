/*
 * Gathers app-wide static values: a log tag, service key and id strings, activity request codes,
 * and a method returning an integer variant flag.
 */
package com.lanmenix.ror2;

public class Constants {
    public static int isAmazonDefine()
    {
        //TODO: must be define if it is amazon version
        return 0;
    }

    public static final String TAG = "SilkRoad";
    public static final String BILLING_LICENSE_KEY = new String("YOUR_BILLING_LICENSE_KEY");

    /**
     * Most request codes are not final, so any code can reassign them; their values (100 to 104
     * and 5453) are all distinct, which keeps activity results apart.
     */
    public static  int CODE_VIDEO_PLAYER_ACTIVITY = 100;
    public static  int CODE_PURCHASES_ACTIVITY = 101;
    public static  int CODE_FACEBOOK_ACTIVITY = 102;
    public final static int RC_SIGN_IN = 5453;
    public static int OFFERWALL_REQUEST_CODE = 103;
    public static int PLAY_SERVICES_RESOLUTION_REQUEST = 104;

    public static String APPODEAL_KEY = "YOUR_APPODEAL_KEY";
    public static String GOOGLE_ANALYTICS_TRAKING_ID = "YOUR_GOOGLE_ANALYTICS_TRACKING_ID";
    public static String DEV_TO_DEV_APP_ID = "YOUR_DEV_TO_DEV_APP_ID";
    public static String DEV_TO_DEV_SECRET_KEY = "YOUR_DEV_TO_DEV_SECRET_KEY";

}
