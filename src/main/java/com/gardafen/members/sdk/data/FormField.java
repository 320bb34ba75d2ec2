package com.gardafen.members.sdk.data;

import android.view.View;

import com.gardafen.members.sdk.views.ActionClickListener;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One field of a screen, from an entry of the screen JSON's "fields". Texts default to "" so views
 * can test isEmpty(). view is the view that renders the field (set by that view);
 * clickActionListener runs when the field's view is tapped (the controller sets it for fields
 * with an action).
 */
public class FormField {
    public String type = "";
    public String name = "";
    public String title = "";
    public String text = "";
    public String placeholder = "";
    public String color = "";
    public String image = "";
    public List<String> params = new ArrayList<>();
    public List<FieldOption> options = new ArrayList<>();
    public List<FieldLink> links = new ArrayList<>();
    public Padding padding = new Padding();
    public int topMargin;
    /** The field's "data" object by key; "field_data" holds a JSONObject or JSONArray. */
    public Map<String, Object> data = new HashMap<>();
    public Action action;
    public FormScreen screen;
    public View view;
    public ActionClickListener clickActionListener;
    public boolean footer;

    public boolean isFooter() {
        return footer;
    }

    /** Padding in dp. */
    public static class Padding {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    /** What a tap does: an in-app action url (http://gardafen/action/...) or a web address, with its data. */
    public static class Action {
        public String url = "";
        public JSONObject data = new JSONObject();

        public static Action fromJson(JSONObject json) {
            if (json == null) return null;
            Action action = new Action();
            action.url = json.optString("url");
            if (json.optJSONObject("data") != null) {
                action.data = json.optJSONObject("data");
            }
            return action;
        }
    }

    public static FormField fromJson(JSONObject json, FormScreen screen) {
        FormField field = new FormField();
        field.screen = screen;
        field.type = json.optString("type");
        field.name = json.optString("name");
        field.title = json.optString("title");
        field.text = json.optString("text");
        field.placeholder = json.optString("placeholder");
        field.color = json.optString("color");
        field.image = json.optString("image");
        field.topMargin = json.optInt("top_margin");
        field.footer = json.optBoolean("footer");
        field.action = Action.fromJson(json.optJSONObject("action"));
        JSONArray params = json.optJSONArray("params");
        for (int i = 0; params != null && i < params.length(); i++) {
            field.params.add(params.optString(i));
        }
        JSONArray options = json.optJSONArray("options");
        for (int i = 0; options != null && i < options.length(); i++) {
            field.options.add(FieldOption.fromJson(options.optJSONObject(i)));
        }
        JSONArray links = json.optJSONArray("links");
        for (int i = 0; links != null && i < links.length(); i++) {
            field.links.add(FieldLink.fromJson(links.optJSONObject(i), field));
        }
        JSONObject padding = json.optJSONObject("padding");
        if (padding != null) {
            field.padding.left = (float) padding.optDouble("left", 0);
            field.padding.top = (float) padding.optDouble("top", 0);
            field.padding.right = (float) padding.optDouble("right", 0);
            field.padding.bottom = (float) padding.optDouble("bottom", 0);
        }
        JSONObject data = json.optJSONObject("data");
        if (data != null) {
            for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
                String key = keys.next();
                field.data.put(key, data.opt(key));
            }
        }
        return field;
    }
}
