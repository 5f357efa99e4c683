// Stand-in for Google Play services' advertising-ID client, which no registry here serves: only the
// members DeviceInfoProvider calls. It answers as a device without Play services does.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {
    /** What the device's Play services would answer; null means none are installed. Set by tests alone. */
    public static Info playServicesInfo;

    /**
     * The real client throws IllegalStateException on the main thread; this stub skips that check
     * and ignores context.
     */
    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (playServicesInfo == null) {
            throw new GooglePlayServicesNotAvailableException();
        }
        return playServicesInfo;
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
