/*
 * Checks that DownloadedTemplate survives a JSON string round trip and that fromJson rejects JSON
 * lacking either of its keys.
 */
package com.lanvalor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadedTemplateTest {

    @Test
    public void toJsonRoundTripsThroughFromJson() throws JSONException {
        DownloadedTemplate template = new DownloadedTemplate("<FrameLayout/>", 1700000000123L);
        DownloadedTemplate copy = DownloadedTemplate.fromJson(template.toJson().toString());
        assertEquals(template, copy);
        // The long time comes back without losing precision.
        assertEquals(1700000000123L, copy.getTimeDownloaded());
        // Changing either the time or the template alone breaks equality, so equals compares both.
        assertNotEquals(template, new DownloadedTemplate("<FrameLayout/>", 1L));
        assertNotEquals(template, new DownloadedTemplate("<LinearLayout/>", 1700000000123L));
    }

    @Test
    public void fromJsonWithoutAKeyThrows() {
        // Each of template_data and template_time is required; a missing one throws JSONException.
        assertThrows(JSONException.class, () -> DownloadedTemplate.fromJson("{\"template_data\": \"x\"}"));
        assertThrows(JSONException.class, () -> DownloadedTemplate.fromJson("{\"template_time\": 1}"));
    }
}
