// Stand-in for Google Play services, which no registry here serves: thrown when they are missing.
package com.google.android.gms.common;

/**
 * Has no errorCode, unlike the Play services class.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
}
