package com.gardafen.members.sdk.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen from its JSON: name, bar and background colour, its fields in order, and its raw rows
 * (the row builder turns each into a ChatMessage).
 */
public class FormScreen {
    public String name = "";
    public String barColor = "";
    public String backgroundColor = "";
    public List<FormField> fields = new ArrayList<>();
    public JSONArray rows = new JSONArray();

    public static FormScreen fromJson(JSONObject json) {
        FormScreen screen = new FormScreen();
        screen.name = json.optString("name");
        screen.barColor = json.optString("bar_color");
        screen.backgroundColor = json.optString("background_color");
        JSONArray fields = json.optJSONArray("fields");
        for (int i = 0; fields != null && i < fields.length(); i++) {
            screen.fields.add(FormField.fromJson(fields.optJSONObject(i), screen));
        }
        if (json.optJSONArray("rows") != null) {
            screen.rows = json.optJSONArray("rows");
        }
        return screen;
    }
}
