package com.gardafen.members.sdk.data;

import org.json.JSONObject;

/**
 * A link inside a field's text: the text to link ("string" in the JSON) and its url. field is the
 * field whose text holds the link.
 */
public class FieldLink {
    public FormField field;
    public String text = "";
    public String url = "";

    public static FieldLink fromJson(JSONObject json, FormField field) {
        FieldLink link = new FieldLink();
        link.field = field;
        link.text = json.optString("string");
        link.url = json.optString("url");
        return link;
    }
}
