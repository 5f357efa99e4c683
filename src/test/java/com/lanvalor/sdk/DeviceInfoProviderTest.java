/*
 * Checks what DeviceInfoProvider.collect records: build and locale fields, and a last known
 * location only when a permission and an enabled provider both allow it. It also covers ad
 * tracking from the advertising-ID stub and the model string. The provider is a singleton, so
 * state can carry between tests and steps.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.lanvalor.sdk.util.DeviceInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoProviderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceInfoProvider provider = DeviceInfoProvider.getInstance();

    /**
     * Resets the stub so every test starts with no Play services, in which case
     * getAdvertisingIdInfo throws.
     */
    @After
    public void noPlayServices() {
        AdvertisingIdClient.playServicesInfo = null;
    }

    @Test
    public void collectFillsTheDeviceFields() {
        provider.collect(app);
        DeviceInfo info = provider.getInfo();
        assertEquals(Build.VERSION.RELEASE, info.osVersion);
        assertEquals(35, info.sdkVersion);
        assertEquals(provider.getDeviceModel(), info.deviceModel);
        assertEquals(app.getPackageName(), info.packageName);
        assertEquals(Locale.getDefault().toString(), info.locale);
        assertEquals(Locale.getDefault().getLanguage(), info.language);
        // With no Play services, ad tracking reads as off.
        assertFalse(info.adTrackingEnabled);
    }

    @Test
    public void locationIsStoredOnlyWithPermissionAndEnabledProvider() {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Every provider gets a last known location of 10, 20 but is disabled.
        for (String name : manager.getAllProviders()) {
            Location location = new Location(name);
            location.setLatitude(10);
            location.setLongitude(20);
            shadowOf(manager).setLastKnownLocation(name, location);
            shadowOf(manager).setProviderEnabled(name, false);
        }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        provider.collect(app);
        // The permission alone is not enough while no provider is enabled.
        assertFalse(provider.getInfo().latitude == 10);

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        provider.collect(app);
        // An enabled GPS provider without the permission is not enough either.
        assertFalse(provider.getInfo().latitude == 10);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        provider.collect(app);
        // With both, the stored last location is read.
        assertEquals(10, provider.getInfo().latitude, 0);
        assertEquals(20, provider.getInfo().longitude, 0);
    }

    @Test
    public void adTrackingIsOnOnlyWhenTheLookupAnswersUnlimited() {
        provider.collect(app);
        assertFalse(provider.getInfo().adTrackingEnabled);

        AdvertisingIdClient.playServicesInfo = new AdvertisingIdClient.Info("id-1", true);
        provider.collect(app);
        // Limit ad tracking on keeps tracking off.
        assertFalse(provider.getInfo().adTrackingEnabled);

        AdvertisingIdClient.playServicesInfo = new AdvertisingIdClient.Info("id-1", false);
        provider.collect(app);
        // Limit off turns tracking on and stores the advertising id.
        assertTrue(provider.getInfo().adTrackingEnabled);
        assertEquals("id-1", provider.getInfo().adTrackingId);

        AdvertisingIdClient.playServicesInfo = new AdvertisingIdClient.Info("", false);
        provider.collect(app);
        assertTrue(provider.getInfo().adTrackingEnabled);
        // An empty id keeps tracking on, yet the id from the previous collect is still reported.
        assertEquals("id-1", provider.getInfo().adTrackingId);
    }

    @Test
    public void deviceModelNamesTheMakerOnce() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setModel("Acme X1");
        // A model already starting with the manufacturer is kept, and a bare one gets the
        // manufacturer and a space in front; both give the same text.
        assertEquals("Acme X1", provider.getDeviceModel());
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", provider.getDeviceModel());
    }
}
