// Stand-in for Google Play services' exception (see com.google.android.gms.ads.identifier.AdvertisingIdClient).
package com.google.android.gms.common;

/**
 * This carries no status code or repair intent, unlike Play services' exception.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
