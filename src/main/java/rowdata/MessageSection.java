package rowdata;

import org.json.JSONObject;

import java.util.List;

/**
 * An expandable section ("type": "expandable"): "header_title", "expanded", and its own "rows",
 * which the section adds itself.
 */
public class MessageSection extends ChatMessage {
    public String headerTitle;
    public boolean expanded;
    public List<ChatMessage> rowData;

    public MessageSection(JSONObject json) {
        super(json);
        headerTitle = json.optString("header_title");
        expanded = json.optBoolean("expanded");
        rowData = fromJson(json.optJSONArray("rows"));
        for (ChatMessage row : rowData) {
            row.doNotAddView = true;
        }
    }
}
