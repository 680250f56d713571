/*
 * Maps each supported ad network to a two-letter shortcut and back, with UNDEFINED standing for
 * anything unrecognised.
 */
package com.belnebex.enums;

public enum AdNetwork {
    UNDEFINED,

    ADCOLONY,
    ADMOB,
    APPLOVIN,
    CHARTBOOST,
    FACEBOOK_ADS,
    UNITY_ADS;

    /**
     * Unknown codes, including "xx", map to UNDEFINED. A null shortcut throws NullPointerException
     * because the switch is on a String.
     */
    public static AdNetwork getTypeByShortcut(String shortcut) {
        switch (shortcut) {
            case "ac":
                return ADCOLONY;

            case "am":
                return ADMOB;

            case "al":
                return APPLOVIN;

            case "cb":
                return CHARTBOOST;

            case "fb":
                return FACEBOOK_ADS;

            case "ua":
                return UNITY_ADS;

            default:
                return UNDEFINED;
        }
    }

    /**
     * Inverse of getTypeByShortcut: ADMOB gives "am", and "am" gives ADMOB back. UNDEFINED gives
     * "xx".
     */
    public String getShortcut() {
        switch (this) {
            case UNDEFINED:
                return "xx";

            case ADCOLONY:
                return "ac";

            case ADMOB:
                return "am";

            case APPLOVIN:
                return "al";

            case CHARTBOOST:
                return "cb";

            case FACEBOOK_ADS:
                return "fb";

            case UNITY_ADS:
                return "ua";

            default:
                return "xx";
        }
    }

}
