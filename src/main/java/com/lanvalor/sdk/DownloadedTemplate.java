/*
 * Pairs a template string with the time it was downloaded, and converts that pair to and from a
 * JSON object under the keys template_data and template_time.
 */
package com.lanvalor.sdk;

import com.lanvalor.sdk.util.YMLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DownloadedTemplate {
    private String template;
    private long timeDownloaded;

    public DownloadedTemplate(String template, long timeDownloaded) {
        this.template = template;
        this.timeDownloaded = timeDownloaded;
    }

    public String getTemplate() {
        return template;
    }

    public long getTimeDownloaded() {
        return timeDownloaded;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal only when both the timestamp and the template text match; any
        // other type gives false.
        if (obj instanceof DownloadedTemplate) {
            DownloadedTemplate template = (DownloadedTemplate) obj;
            return  template.getTimeDownloaded() == timeDownloaded && template.getTemplate().equals(this.template);
        }
        return false;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put("template_data", template);
            object.put("template_time", timeDownloaded);
        } catch (JSONException e) {
            YMLogger.e("YMDownloadedTemplate", e.getMessage());
        }
        return object;
    }

    public static DownloadedTemplate fromJson(String json) throws JSONException {
        // Unlike toJson, parsing failures propagate: a missing key or a non-numeric time throws
        // JSONException.
        JSONObject object = new JSONObject(json);
        String data = object.getString("template_data");
        long time = object.getLong("template_time");
        return new DownloadedTemplate(data, time);
    }
}
