package com.lanvalor.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.lanvalor.sdk.util.YMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class Placement implements ViewTreeObserver.OnGlobalLayoutListener {

    public final String placementId;
    public final ViewGroup containerView;
    private LayoutBuilder layoutBuilder;
    // XML layout document inflated into the view
    public ViewGroup rootView;
    public ArrayList<PlacementAd> ads;
    private XmlPullParser xmlParser;

    HashMap<String, Integer> viewIds;
    private float baseDensity = 0.0f;

    private float density;

    JSONObject placementData;

    Placement(String placementId, ViewGroup containerView) {
        this.placementId = placementId;
        this.containerView = containerView;
    }

    @Override
    public void onGlobalLayout() {
        // Nothing to do on layout changes.
    }

    private void registerLayoutListener() {
        ViewTreeObserver vto = containerView.getViewTreeObserver();
        // A reload registers again; drop the earlier registration so callbacks are not doubled.
        vto.removeOnGlobalLayoutListener(this);
        vto.addOnGlobalLayoutListener(this);
    }

    /**
     * Builds the views from the XML layout, binds each JSON ad to its view, applies
     * customizations, then registers for layout callbacks. Any failure is logged and rethrown.
     */
    void load(JSONObject jsonData, ViewGroup containerView, XmlPullParser xmlPullParser,
              Context activityContext, float density)
            throws Exception {
        try {

            this.density = density;
            this.layoutBuilder = new LayoutBuilder(density);
            if (YMSdk.getInstance().check) {
                YMSdk.check("Expected matching placements ids", placementId.equals(jsonData.getString("placement_id")));
                YMSdk.check("Expected matching container views", this.containerView == containerView);
                // The parser is kept only in check mode.
                xmlParser = xmlPullParser;
            }
            placementData = jsonData;
            // These checks run even when check is off; a mismatched id or container stops loading
            // before any view is built.
            if (!placementId.equals(jsonData.getString("placement_id"))) {
                throw new RuntimeException("Invalid placement id.");
            }
            if (this.containerView != containerView) {
                throw new RuntimeException("Invalid container view.");
            }

            // Now we have all placement data loaded and matched with the hosting views and
            // prepared for the config file xml retrieved. Next step we are parsing the xml to
            // build a root view for the layout.
            rootView = this.layoutBuilder.build(xmlPullParser, this.containerView, activityContext);

            // The root view's tag, when set, holds the base density
            if (rootView.getTag() != null) {
                // The cast requires the tag to be a Float; any other type throws, which is logged
                // and rethrown below.
                baseDensity = (float) rootView.getTag();
            }

            //now we have some views id's mapped into hash table,
            // so let's find and extract the id's for ads and points that are mapped in placement
            // form json data
            viewIds = layoutBuilder.viewIds;
            JSONArray jsonAds = jsonData.getJSONArray("ads");
            ads = new ArrayList<>();

            for (int i=0; i<jsonAds.length(); i++){
                // A non-object array element throws ClassCastException and aborts the load.
                JSONObject adJson = (JSONObject) jsonAds.get(i);
                YMLogger.i("ymsdk", "Ad #" +(i+1)+" json data:" + adJson);

                // An ad without a tag is skipped, but a tag with no mapped view aborts the whole
                // load.
                if (!adJson.has("tag")) {
                    YMLogger.i("ymsdk", "Critical error - Missing required ad TAG element in " +
                            "placement json data. Skipping ad creation");
                    if (YMSdk.getInstance().check) {
                        YMSdk.check("Missing ad tag", false);
                    }
                    continue;
                }

                String adTag = adJson.getString("tag");
                Integer adViewId = layoutBuilder.viewIds.get(adTag);

                if (adViewId == null){
                    YMLogger.d("ymsdk", "can't locate ad view by id " + adTag);
                    throw new RuntimeException("can't locate ad view by id " + adTag);
                }
                ViewGroup adView = rootView.findViewById(adViewId);
                PlacementAd ad = new PlacementAd(adJson, this, adView,
                        layoutBuilder.viewIds, activityContext.getApplicationContext());
                ads.add(ad);
            }

            if (jsonData.has("customizations")){
                applyCustomizations(jsonData.getJSONArray("customizations"), rootView,
                        activityContext.getApplicationContext());
            }

            // Registered only after everything above succeeded, so a failed load leaves no
            // listener behind.
            registerLayoutListener();

        } catch (Exception ex) {
            YMLogger.e("ymsdk", "Failed to parse placement xml layout data", ex);
            throw ex;
        }
    }

    /**
     * Each array element maps platform view ids to property objects. Ids missing from viewIds, or
     * whose view is not under baseView, are skipped. A null array does nothing.
     */
    void applyCustomizations (JSONArray customsJson, View baseView, Context appContext)
            throws JSONException, NoSuchFieldException, IllegalAccessException {

        if (customsJson ==  null){
            YMLogger.i("ymsdk", "No customizations data for view id=" + baseView.toString());
            return;
        }

        // Parsed custom properties to be applied on found view in the hierarchy
        HashMap<String, String> customProperties = new HashMap<>();

        // Customization consists of array with json objects containing same properties
        // used for the customizations of view in hierarchy. For each object we want to locate
        // the view using view id map that is populated with LayoutBuilder
        for (int i = 0; i< customsJson.length(); i++){
            // In each json object we have a set of view id and custom properties mapped
            // to this view. First locate the view IDs in the view id map by the YM platform id
            JSONObject custJson = customsJson.getJSONObject(i);
            Iterator<String> viewIdsKeys = custJson.keys();

            // Run all fixed view Ids and mapped properties and value
            while (viewIdsKeys.hasNext()){
                String viewId = viewIdsKeys.next();
                Integer runtimeId = layoutBuilder.viewIds.get(viewId);

                if (runtimeId == null){
                    //If the XML contains views IDs that are not in the JSON placement
                    // description skip it without any required customization
                    continue;
                }

                // Run the found ID and search for the view by this ID
                View customView = baseView.findViewById(runtimeId);
                if (customView == null){
                    continue;
                }

                // Now we found the view let's locate all its custom properties defined
                customProperties.clear();
                // customProperties was cleared just above, so values from the previous view do not
                // carry over.
                JSONObject properties = custJson.getJSONObject(viewId);
                Iterator<String> propertyKeys = properties.keys();

                // Parse and add to chain for property set to the view in placement description json
                while (propertyKeys.hasNext()){
                    String property = propertyKeys.next();

                    // Check if it is shared property "padding" - if the padding is 0
                    // just remove any margins and paddings from the base view
                    if (property.equals("ym:padding")){
                        // A padding of 0 clears padding and margins on baseView, not on the
                        // customized view; any other value is ignored.
                        int padding = properties.getInt(property);
                        if (padding == 0){
                            clearPaddingAndMargins(baseView);
                        }
                        continue;
                    }

                    if (property.equals("ym:display")){
                        // A display of 0 detaches the view from its parent, so later ids can no
                        // longer find it under baseView; other values leave it in place.
                        if (properties.getInt(property) == 0){
                            ViewGroup viewParent = (ViewGroup) customView.getParent();
                            viewParent.removeView(customView);
                        }
                        continue;
                    }

                    // All other properties go to ViewCustomizer as strings, together with the
                    // placement density.
                    String value = properties.getString(property);
                    customProperties.put(property, value);
                }
                if (customProperties.size() > 0){
                    ViewCustomizer.customize(customView, customProperties, density, appContext);
                }
            }
        }
    }

    private void clearPaddingAndMargins(View view) {
        view.setPadding(0, 0, 0, 0);
        // Now clear the margins as well
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        lp.setMargins(0, 0, 0, 0);
        view.setLayoutParams(lp);
    }
}
