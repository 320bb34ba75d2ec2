/*
 * Parses one list-row entry into public fields with fixed defaults. The single-entry fromJson
 * picks a subclass by "type", and the array version parses every entry in order. addRows parses a
 * whole array, then builds the row view matching each type with its index. It registers message,
 * sublabel and standard rows with the controller, and adds each filter to the controller's
 * filters, building a filter header when the filter row has one. A sublabel row is also given the
 * controller's info about the following row.
 */
package rowdata;

import android.text.Spannable;
import android.text.SpannableString;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.views.rows.MessageCellRow;
import com.gardafen.members.sdk.views.rows.MessageRow;
import com.gardafen.members.sdk.views.rows.StandardRow;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import app.listrows.ExpandableMessageRow;
import app.listrows.FilterHeaderRow;
import app.listrows.FilterRow;
import app.listrows.ProviderRow;
import app.listrows.SublabelRow;
import chat.ChatController;

/**
 * The data of one row of a screen's list, from an entry of the screen JSON's "rows":
 * { "type": "standard" | "sublabel" | "message" | "messageCell" | "filter" | "provider" | "expandable",
 *   "name_label", "sub_label", "sub_label_lower", "right_label", "message_sender_label", "thumbnail",
 *   "icon_path", "member_id", "attachment_id", "brand_color", "accessibility_label", "num_threads",
 *   "show_carrot", "enabled" (both default true), "is_branded", "disable_ellipsize", "use_html_body",
 *   "hide_bottom_divider", "hide_from_printing", "actions": [ field JSON ], "links", "action", ... }.
 * rawData keeps the whole entry. "message" and "messageCell" rows are message cells, "sublabel"
 * rows header extra cells.
 */
public class ChatMessage {
    /**
     * The whole entry is kept; addRows reads "type" from it again to choose the view.
     */
    public JSONObject rawData;
    public String nameLabel;
    /**
     * Wrapped as SpannableString so spans can later be set on the labels.
     */
    public Spannable subLabel;
    public Spannable subLabelLower;
    public String rightLabel;
    public String messageSenderLabel;
    public String thumbnail;
    public String iconPath;
    public String brandColor;
    public String accessibilityLabel;
    /**
     * Both ids are -1 when the key is absent.
     */
    public long memberID;
    public long attachmentID;
    public int storedImageID = -1;
    public int storedImageID2 = -1;
    public boolean showCarrot;
    public boolean enabled;
    public boolean isBranded;
    public boolean disableEllipsize;
    public boolean useHTMLBody;
    public boolean useMessageCell;
    public boolean useMessageHeaderExtraCell;
    public boolean hideBottomDivider;
    public boolean hideFromPrinting;
    /** Set on the rows of a section: the section adds them to its own container. */
    public boolean doNotAddView;
    public TDMessage tdMessage;
    public List<FormField> messageActionFields = new ArrayList<>();

    /** The message thread behind a message center row. */
    public static class TDMessage {
        public int numThreads;
    }

    /**
     * optString yields an empty string for an absent key, so these string fields are never null,
     * and an entry without "type" sets neither cell flag.
     */
    public ChatMessage(JSONObject json) {
        rawData = json;
        String type = json.optString("type");
        nameLabel = json.optString("name_label");
        subLabel = new SpannableString(json.optString("sub_label"));
        subLabelLower = new SpannableString(json.optString("sub_label_lower"));
        rightLabel = json.optString("right_label");
        messageSenderLabel = json.optString("message_sender_label");
        thumbnail = json.optString("thumbnail");
        iconPath = json.optString("icon_path");
        brandColor = json.optString("brand_color");
        accessibilityLabel = json.optString("accessibility_label");
        memberID = json.optLong("member_id", -1);
        attachmentID = json.optLong("attachment_id", -1);
        // show_carrot and enabled default to true; the other flags default to false.
        showCarrot = json.optBoolean("show_carrot", true);
        enabled = json.optBoolean("enabled", true);
        isBranded = json.optBoolean("is_branded");
        disableEllipsize = json.optBoolean("disable_ellipsize");
        useHTMLBody = json.optBoolean("use_html_body");
        // For example, "messageCell" sets useMessageCell, and "sublabel" sets
        // useMessageHeaderExtraCell.
        useMessageCell = type.equals("message") || type.equals("messageCell");
        useMessageHeaderExtraCell = type.equals("sublabel");
        hideBottomDivider = json.optBoolean("hide_bottom_divider");
        hideFromPrinting = json.optBoolean("hide_from_printing");
        // tdMessage stays null unless "num_threads" is present; a non-numeric value reads as 0.
        if (json.has("num_threads")) {
            tdMessage = new TDMessage();
            tdMessage.numThreads = json.optInt("num_threads");
        }
        JSONArray actions = json.optJSONArray("actions");
        // The null check is part of the loop condition, so an absent "actions" leaves the list
        // empty.
        for (int i = 0; actions != null && i < actions.length(); i++) {
            messageActionFields.add(FormField.fromJson(actions.optJSONObject(i), null));
        }
    }

    public String getAccessibilityLabel() {
        return accessibilityLabel;
    }

    /** The row data of the kind the entry's "type" names. */
    public static ChatMessage fromJson(JSONObject json) {
        // Only these three types get subclasses; "message", "sublabel", "standard" and any other
        // type give a plain ChatMessage.
        switch (json.optString("type")) {
            case "filter":
                return new FilterItem(json);
            case "provider":
                return new LinkRowData(json);
            case "expandable":
                return new MessageSection(json);
            default:
                return new ChatMessage(json);
        }
    }

    /**
     * A null array gives an empty list.
     */
    public static List<ChatMessage> fromJson(JSONArray rows) {
        List<ChatMessage> messages = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.length(); i++) {
            messages.add(fromJson(rows.optJSONObject(i)));
        }
        return messages;
    }

    /**
     * Builds the row class each entry's "type" names; each row adds itself (and its divider) to the
     * controller's container, before its last child.
     */
    public static void addRows(MainActivity activity, ChatController controller, JSONArray rows) {
        // Everything is parsed first, so a sublabel row can look at the entry after it.
        List<ChatMessage> messages = fromJson(rows);
        for (int i = 0; i < messages.size(); i++) {
            ChatMessage message = messages.get(i);
            // The casts below hold because fromJson built FilterItem and MessageSection for these
            // same type strings.
            switch (message.rawData.optString("type")) {
                case "expandable":
                    new ExpandableMessageRow(activity, (MessageSection) message, controller, null, i);
                    break;
                case "filter":
                    FilterItem filter = (FilterItem) message;
                    FilterRow filterRow = new FilterRow(activity, filter, controller, null, i);
                    // The filter is linked to its view and kept in the controller's filters before
                    // any header is built.
                    filter.filterRowView = filterRow;
                    controller.filters.add(filter);
                    // The header is built only when the filter row reports one, and after the
                    // filter row itself.
                    if (filterRow.hasHeader) {
                        new FilterHeaderRow(activity, filter, controller, null, i);
                    }
                    break;
                case "provider":
                    new ProviderRow(activity, message, controller, null, i);
                    break;
                case "message":
                    // Message, sublabel and standard rows are registered with their data;
                    // expandable, filter, provider and messageCell rows are not.
                    controller.registerRow(new MessageRow(activity, message, controller, null, i), message);
                    break;
                case "messageCell":
                    new MessageCellRow(activity, message, controller, null, i, false);
                    break;
                case "sublabel":
                    // For entries [sublabel, message], next is the message; a sublabel in last
                    // place passes null to getRowInfo.
                    ChatMessage next = i + 1 < messages.size() ? messages.get(i + 1) : null;
                    controller.registerRow(new SublabelRow(activity, message, controller, null, i, controller.getRowInfo(next)), message);
                    break;
                default:
                    // Covers "standard" and every type not named above, including a missing type.
                    controller.registerRow(new StandardRow(activity, message, controller, null, i), message);
            }
        }
    }
}
