/*
 * Holds one ad of a placement; all its work happens in the constructor, which hands the ad's own
 * customizations to the owning Placement for the ad's view.
 */
package com.lanvalor.sdk;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * One ad of a placement, bound to its view in the placement's layout.
 */
public class PlacementAd {

    /**
     * Binds the ad to its view by applying the ad's own optional "customizations" array to it.
     */
    PlacementAd(JSONObject adJson, Placement placement, ViewGroup adView, HashMap<String, Integer> viewIds,
                Context appContext) throws JSONException, NoSuchFieldException, IllegalAccessException {
        // A missing key is passed on as null.
        placement.applyCustomizations(adJson.optJSONArray("customizations"), adView, appContext);
    }
}
