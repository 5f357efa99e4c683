// Stand-in for Google Play services, which no registry here serves: thrown when they are disabled.
package com.google.android.gms.common;

/**
 * Lacks getConnectionStatusCode, unlike the Play services class.
 */
public class GooglePlayServicesRepairableException extends Exception {
}
