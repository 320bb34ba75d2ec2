/*
 * Parses a detail row's field data into two header texts and a list of DetailItem, kept in JSON
 * order.
 */
package com.gardafen.members.sdk.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A message detail row's `field_data`:
 * { "header_title": "...", "header_subtitle": "...",
 *   "details": [ { "title": "...", "value": "...", "full_line": true, "links": [ { "string", "url" } ] } ] }
 */
public class MessageDetails {
    public final String headerTitle;
    public final String headerSubtitle;
    public final List<DetailItem> details = new ArrayList<>();

    /**
     * Missing keys give empty headers and an empty list, and each item receives field so that its
     * links point back at that field.
     */
    public MessageDetails(JSONObject json, FormField field) {
        headerTitle = json.optString("header_title");
        headerSubtitle = json.optString("header_subtitle");
        JSONArray items = json.optJSONArray("details");
        for (int i = 0; items != null && i < items.length(); i++) {
            details.add(new DetailItem(items.optJSONObject(i), field));
        }
    }
}
