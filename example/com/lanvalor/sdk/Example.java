/*
 * Runs the SDK's main path end to end as a Robolectric test that asserts nothing and only prints.
 * Device facts are collected on the provider singleton and read back. The layout file is stored
 * and restored through DownloadedTemplate's JSON form. The restored XML is then parsed while the
 * placement JSON loads into a new FrameLayout. Both input files are read from paths relative to
 * the working directory.
 */
package com.lanvalor.sdk;

import android.app.Application;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanvalor.sdk.util.DeviceInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * The host app's part, under Robolectric: collects device info, keeps the layout as a downloaded
 * template and loads the example placement into a container, printing what comes out.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();

        DeviceInfoProvider.getInstance().collect(app);
        DeviceInfo info = DeviceInfoProvider.getInstance().getInfo();
        System.out.println("Device info:");
        // getFields lists public fields only, which covers all of DeviceInfo's fields; field.get
        // boxes primitives such as sdkVersion so they print as text.
        for (Field field : DeviceInfo.class.getFields()) {
            System.out.println("  " + field.getName() + " = " + field.get(info));
        }

        String layout = new String(Files.readAllBytes(Paths.get("example/layout.xml")), "UTF-8");
        // Turning the template into a string and parsing it back mimics a template kept in storage
        // and read later.
        String stored = new DownloadedTemplate(layout, System.currentTimeMillis()).toJson().toString();
        DownloadedTemplate template = DownloadedTemplate.fromJson(stored);
        System.out.println("Template downloaded at " + template.getTimeDownloaded());

        FrameLayout container = new FrameLayout(app);
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(template.getTemplate()));
        JSONObject json = new JSONObject(new String(Files.readAllBytes(Paths.get("example/placement.json")), "UTF-8"));
        Placement placement = new Placement(json.getString("placement_id"), container);
        // PlacementTest shows that numeric layout sizes are multiplied by the density passed here.
        placement.load(json, container, parser, app, app.getResources().getDisplayMetrics().density);
        System.out.println("Placement " + placement.placementId + " with " + placement.ads.size() + " ads:");
        print(container, placement.viewIds, "  ");
    }

    /**
     * Prints one line per view, depth first, with the layout id whose runtime id matches the
     * view's id, or - when none does, as for the container itself.
     */
    private static void print(View view, Map<String, Integer> viewIds, String indent) {
        String ymId = "-";
        for (Map.Entry<String, Integer> entry : viewIds.entrySet()) {
            if (entry.getValue() == view.getId()) {
                ymId = entry.getKey();
            }
        }
        String text = view instanceof TextView ? " text=\"" + ((TextView) view).getText() + "\"" : "";
        String visible = view.getVisibility() == View.VISIBLE ? "visible" : "hidden";
        System.out.println(indent + view.getClass().getSimpleName() + " id=" + ymId + text + " " + visible);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), viewIds, indent + "  ");
            }
        }
    }
}
