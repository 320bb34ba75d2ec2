package com.gardafen.members.sdk.data;

import org.json.JSONObject;

/**
 * One choice of a field, from an entry of the field's "options" in the screen JSON.
 */
public class FieldOption {
    public String name = "";
    public String value = "";
    public String text = "";
    public boolean selected;

    public static FieldOption fromJson(JSONObject json) {
        FieldOption option = new FieldOption();
        option.name = json.optString("name");
        option.value = json.optString("value");
        option.text = json.optString("text");
        option.selected = json.optBoolean("selected");
        return option;
    }
}
