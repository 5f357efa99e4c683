/*
 * Gathers facts about the device and host app into one shared DeviceInfo record held by a lazily
 * created singleton. collect fills that record from Build constants, the package manager, the last
 * known location, the default locale and the Google advertising ID, and getInfo returns a new
 * DeviceInfo built from it. Because the same record is reused, a later collect overwrites only the
 * fields it obtains a value for and leaves the rest as they were. collect should run off the main
 * thread, since the advertising ID lookup can block.
 */
package com.lanvalor.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.lanvalor.sdk.util.DeviceInfo;
import com.lanvalor.sdk.util.YMLogger;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Device information.
 */
public class DeviceInfoProvider {
    /**
     * Mutable record filled in place by collectInfo; it is assigned only in the constructor and
     * never replaced.
     */
    private DeviceInfo info;
    private static DeviceInfoProvider instance;
    /**
     * Guards lazy creation in getInstance so concurrent first calls still end up with a single
     * instance.
     */
    private static final Object lock = new Object();

    private DeviceInfoProvider() {
        info = new DeviceInfo();
    }

    public static DeviceInfoProvider getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new DeviceInfoProvider();
            }
            return instance;
        }
    }

    public DeviceInfo getInfo() {
        // Return clone preventing changing of the info object outside.
        return new DeviceInfo(info);
    }

    public void collect(Context appContext) {
        collectInfo(appContext);
    }

    private void collectInfo(Context context) {

        info.osVersion = Build.VERSION.RELEASE;
        info.sdkVersion = Build.VERSION.SDK_INT;
        info.deviceModel = getDeviceModel();

        info.packageName = context.getPackageName();
        try {
            // GET_SIGNATURES makes the returned PackageInfo carry the signing certificates that
            // are read below.
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);

            if (pinfo.versionName != null) {
                info.versionName = pinfo.versionName;
            } else {
                // A missing version name is stored as an empty string rather than left null.
                info.versionName = "";
            }

            String sharedUserId = pinfo.sharedUserId;
            if (sharedUserId != null) {
                info.sharedUserId = sharedUserId;
            }

            // Only the first signature is recorded, in the hex character form produced by
            // toCharsString.
            if (pinfo.signatures != null && pinfo.signatures.length > 0) {
                Signature sign = pinfo.signatures[0];
                String signatureChar = sign.toCharsString();
                if (signatureChar != null) {
                    info.signature = signatureChar;
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, version, shared user id and signature keep their
            // earlier values and collection goes on with location.
            YMLogger.e("ymsdk", "failed to obtain app version number");
        }

        // Coordinates are written only when a last known location exists; otherwise the earlier
        // coordinates remain.
        Location lastLoc = getLastLocation(context);
        if (lastLoc != null) {
            info.latitude = lastLoc.getLatitude();
            info.longitude = lastLoc.getLongitude();
        }

        Locale currentLocale = Locale.getDefault();
        if (currentLocale != null) {
            // For example, a US English default locale gives locale "en_US" and language "en".
            info.locale = currentLocale.toString();
            info.language = currentLocale.getLanguage();
        }

        AdvertisingIdClient.Info adInfo = null;
        try {
            // Blocking call to Google Play services; every failure caught below is only logged and
            // leaves adInfo null.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            YMLogger.i("ymsdk", "Obtained IDFA info from Google play services.");
        } catch (IOException e) {
            YMLogger.e("ymsdk", "Failed to connect to Google play services client version too old.");
        } catch (GooglePlayServicesNotAvailableException e) {
            YMLogger.e("ymsdk", "Google play services module is not available.");
        } catch (GooglePlayServicesRepairableException e) {
            YMLogger.e("ymsdk", "Google play services module is not enabled.");
        } catch (Exception e) {
            YMLogger.e("ymsdk", "Error retrieving AdInfoData", e);
        }

        // Tracking counts as enabled only when an ID record was obtained and ad tracking is not
        // limited; the ID is stored only in that case and only when non-empty, otherwise
        // adTrackingId keeps its prior value.
        if (adInfo == null) {
            info.adTrackingEnabled = false;
        } else {
            if (adInfo.isLimitAdTrackingEnabled()) {
                info.adTrackingEnabled = false;
            } else {
                info.adTrackingEnabled = true;
                String adTrackingId = adInfo.getId();
                if (adTrackingId != null && adTrackingId.length() > 0) {
                    info.adTrackingId = adInfo.getId();
                }
            }
        }
    }

    private Location getLastLocation(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // getProviders(true) lists only enabled providers; the first one listed is used, and an
        // empty list leads to a null location.
        List<String> providers = locationManager.getProviders(true);
        String provider = null;
        if (providers.size() > 0) {
            provider = providers.get(0);
        }

        Location loc = null;
        // Only coarse location permission is checked before asking that provider for its cached
        // fix; without it the method returns null.
        if (provider != null && PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(
                Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // Here we have a valid provider and required coarse location permission.
            loc = locationManager.getLastKnownLocation(provider);
        }
        return loc;
    }

    public String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // A model that already starts with the manufacturer is returned alone: manufacturer "Acme"
        // with model "Acme X1" gives "Acme X1", while model "X1" reaches the join below and also
        // gives "Acme X1".
        if (model != null && model.startsWith(manufacturer)) {
            return model;
        }

        if (manufacturer != null && model != null) {
            return manufacturer + " " + model;
        }
        // Reached only when the model is null.
        return "unknown_model";
    }
}
