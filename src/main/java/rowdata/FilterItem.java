package rowdata;

import org.json.JSONObject;

import app.listrows.FilterRow;

/** A filter row's data ("type": "filter"); "filter_super_header" gives it a header row. */
public class FilterItem extends ChatMessage {
    public FilterRow filterRowView;

    public FilterItem(JSONObject json) {
        super(json);
    }
}
