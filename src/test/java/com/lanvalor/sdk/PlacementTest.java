/*
 * Drives Placement.load against one fixed two-ad layout and checks the built tree, per-ad and
 * placement-wide customizations, the text properties and the failure cases. It also checks that
 * only one layout listener remains after reloads. Loads pass density 3 while the root declares
 * 2.0, so the two can be told apart.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.util.Xml;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;

@RunWith(RobolectricTestRunner.class)
public class PlacementTest {
    /**
     * ad_1 and ad_2 are the ad views that ads name by tag; title, badge and title_2 are what their
     * customizations target.
     */
    private static final String LAYOUT = "<FrameLayout density=\"2.0\" width=\"match_parent\" height=\"wrap_content\">"
            + "<LinearLayout id=\"ad_1\" orientation=\"vertical\" width=\"match_parent\" height=\"120\">"
            + "<TextView id=\"title\" width=\"wrap_content\" height=\"wrap_content\"/>"
            + "<TextView id=\"badge\" width=\"10\" height=\"wrap_content\"/></LinearLayout>"
            + "<LinearLayout id=\"ad_2\" width=\"match_parent\" height=\"120\">"
            + "<TextView id=\"title_2\" width=\"wrap_content\" height=\"wrap_content\"/></LinearLayout>"
            + "</FrameLayout>";

    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout container = new FrameLayout(app);

    /**
     * The placement is always built with container while target may differ; the parser is made
     * fresh because parsing consumes it.
     */
    private Placement load(String json, ViewGroup target) throws Exception {
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(LAYOUT));
        Placement placement = new Placement("p1", container);
        placement.load(new JSONObject(json), target, parser, app, 3f);
        return placement;
    }

    private TextView text(Placement placement, String id) {
        // Maps a layout id to its runtime id, then finds that view under the root.
        return placement.rootView.findViewById(placement.viewIds.get(id));
    }

    @Test
    public void loadBuildsTheViewsAndBindsEachAd() throws Exception {
        // Ad customizations are keyed by views inside each ad; the top-level array targets the
        // placement's views.
        Placement placement = load("{\"placement_id\": \"p1\", \"ads\": ["
                + "{\"tag\": \"ad_1\", \"customizations\": [{\"title\": {\"ym:text\": \"Hi\"}, \"badge\": {\"ym:display\": 0}}]},"
                + "{\"tag\": \"ad_2\", \"customizations\": [{\"title_2\": {\"ym:text\": \"Second\"}}]}],"
                + "\"customizations\": [{\"ad_1\": {\"ym:background_color\": \"#FF336699\"}}]}", container);

        assertSame(placement.rootView, container.getChildAt(0));
        // The tag keeps the layout's 2.0, not the 3 passed to load.
        assertEquals(2.0f, placement.rootView.getTag());
        assertEquals(2, placement.ads.size());
        assertEquals("Hi", text(placement, "title").getText().toString());
        assertEquals("Second", text(placement, "title_2").getText().toString());
        // ym:display 0 took badge out of the tree.
        assertNull(placement.rootView.findViewById(placement.viewIds.get("badge")));
        LinearLayout ad1 = placement.rootView.findViewById(placement.viewIds.get("ad_1"));
        assertEquals(0xFF336699, ((ColorDrawable) ad1.getBackground()).getColor());
        assertEquals(LinearLayout.VERTICAL, ad1.getOrientation());
        // Height 120 at density 3 gives 360 pixels.
        assertEquals(360, ad1.getLayoutParams().height);

        // Non-zero padding and margins are set first so the checks below show that ym:padding 0
        // reset both.
        placement.rootView.setPadding(5, 5, 5, 5);
        ((ViewGroup.MarginLayoutParams) placement.rootView.getLayoutParams()).setMargins(7, 7, 7, 7);
        placement.applyCustomizations(new JSONArray("[{\"ad_1\": {\"ym:padding\": 0}}]"), placement.rootView, app);
        assertEquals(0, placement.rootView.getPaddingLeft());
        assertEquals(0, ((ViewGroup.MarginLayoutParams) placement.rootView.getLayoutParams()).leftMargin);
    }

    @Test
    public void reloadKeepsOneLayoutListener() throws Exception {
        // A one-element array lets the anonymous subclass count calls.
        int[] calls = {0};
        Placement placement = new Placement("p1", container) {
            @Override
            public void onGlobalLayout() {
                calls[0]++;
            }
        };
        for (int i = 0; i < 2; i++) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(LAYOUT));
            placement.load(new JSONObject("{\"placement_id\": \"p1\", \"ads\": []}"), container, parser, app, 3f);
        }
        // Two loads followed by one dispatch that reaches the override once means a single
        // listener is registered.
        container.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(1, calls[0]);
    }

    @Test
    public void customizerAppliesTextPropertiesAndIgnoresUnknownOnes() throws Exception {
        // ym:blink is unknown, so it is logged and skipped without failing the load.
        Placement placement = load("{\"placement_id\": \"p1\", \"ads\": [{\"tag\": \"ad_1\", \"customizations\": [{\"title\": "
                + "{\"ym:text_color\": \"#FFFF0000\", \"ym:text_size\": \"12\", \"ym:gravity\": \"center\", \"ym:blink\": \"1\"}}]}]}",
                container);
        TextView title = text(placement, "title");
        assertEquals(0xFFFF0000, title.getCurrentTextColor());
        // 12 at density 3 is 36 pixels.
        assertEquals(36f, title.getTextSize(), 0.01);
        assertEquals(Gravity.CENTER, title.getGravity());
    }

    @Test
    public void loadStopsOnMismatchedOrMissingViews() {
        // A placement_id other than the constructor's p1 is rejected.
        assertThrows(RuntimeException.class, () -> load("{\"placement_id\": \"p2\", \"ads\": []}", container));
        // A target other than the placement's container is rejected.
        assertThrows(RuntimeException.class, () -> load("{\"placement_id\": \"p1\", \"ads\": []}", new FrameLayout(app)));
        // An ad tag naming no view in the layout is rejected.
        assertThrows(RuntimeException.class, () -> load("{\"placement_id\": \"p1\", \"ads\": [{\"tag\": \"ad_9\"}]}", container));
    }

    @Test
    public void adWithoutTagIsSkippedUnlessInCheckMode() throws Exception {
        String json = "{\"placement_id\": \"p1\", \"ads\": [{}, {\"tag\": \"ad_2\"}]}";
        // The untagged ad is dropped, leaving ad_2.
        assertEquals(1, load(json, container).ads.size());
        // Check mode lives on the shared singleton, so finally turns it off before later tests
        // run.
        YMSdk.getInstance().check = true;
        try {
            assertThrows(IllegalStateException.class, () -> load(json, container));
        } finally {
            YMSdk.getInstance().check = false;
        }
    }
}
