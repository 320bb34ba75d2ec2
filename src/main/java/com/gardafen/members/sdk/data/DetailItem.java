package com.gardafen.members.sdk.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One title and value pair of a message detail row; see MessageDetails for its JSON. */
public class DetailItem {
    public final String title;
    public final String value;
    /** A full-line item starts its own line; otherwise it may sit beside the previous item. */
    public final boolean isFullLine;
    public final List<FieldLink> links = new ArrayList<>();

    public DetailItem(JSONObject json, FormField field) {
        title = json.optString("title");
        value = json.optString("value");
        isFullLine = json.optBoolean("full_line", true);
        JSONArray array = json.optJSONArray("links");
        for (int i = 0; array != null && i < array.length(); i++) {
            links.add(FieldLink.fromJson(array.optJSONObject(i), field));
        }
    }

    public boolean isFullLine() {
        return isFullLine;
    }
}
