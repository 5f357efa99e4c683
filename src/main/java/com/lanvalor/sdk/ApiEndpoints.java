/*
 * Holds three fixed service URLs, built once at class load and read through static getters; only
 * the ads URL embeds the version string.
 */
package com.lanvalor.sdk;

class ApiEndpoints {
    private static final String adsUrl;
    private static final String sdkDataUrl;
    private static final String eventUrl;

    static {
        String apiVersion = "v002";
        adsUrl = "https://ads.example/" + apiVersion + "/t_ads/ads";
        sdkDataUrl = "https://static.example/sdk/data/2.3.3/android/";
        // Ends with a question mark, so a query string can follow directly.
        eventUrl = "https://ads.example/v000/t_tkr/ev?";
    }

    public static String getAdsUrl() {
        return adsUrl;
    }

    public static String getSdkDataUrl() {
        return sdkDataUrl;
    }

    public static String getEventUrl() {
        return eventUrl;
    }
}
