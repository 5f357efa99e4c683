/*
 * Plain mutable record with public fields; unset fields keep Java defaults, which are null for
 * strings, 0 for numbers and false for adTrackingEnabled.
 */
package com.lanvalor.sdk.util;

/**
 * Device and app facts filled by DeviceInfoProvider.
 */
public class DeviceInfo {
    public String osVersion;
    public int sdkVersion;
    public String deviceModel;
    public String packageName;
    public String versionName;
    public String sharedUserId;
    public String signature;
    public double latitude;
    public double longitude;
    public String locale;
    public String language;
    public boolean adTrackingEnabled;
    public String adTrackingId;

    public DeviceInfo() {
    }

    /**
     * Copies field by field. The copy shares only immutable strings, so later changes to either
     * object do not reach the other. A new field must be added here too.
     */
    public DeviceInfo(DeviceInfo other) {
        osVersion = other.osVersion;
        sdkVersion = other.sdkVersion;
        deviceModel = other.deviceModel;
        packageName = other.packageName;
        versionName = other.versionName;
        sharedUserId = other.sharedUserId;
        signature = other.signature;
        latitude = other.latitude;
        longitude = other.longitude;
        locale = other.locale;
        language = other.language;
        adTrackingEnabled = other.adTrackingEnabled;
        adTrackingId = other.adTrackingId;
    }
}
