package app.crypto

import com.gardafen.members.sdk.data.FieldLink
import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads a bordered list's `field_data` (sizes in dp; a missing key gives null):
 *
 *     { "border_width": 1, "border_color": "#CCCCCC", "corner_radius": 8, "color": "#FFFFFF",
 *       "items": [
 *         { "type": "item", "is_header": true,
 *           "padding": { "left": 8, "top": 4, "right": 8, "bottom": 4 },
 *           "title": { "text": "Plan", "params": ["bold"] },
 *           "subtitle": { "text": "...", "params": [], "text_alignment": "left|center|right",
 *                         "text_color": "#333333", "relative_width": 0.5 },
 *           "details": { "text": "See terms", "links": [ { "string": "terms", "url": "..." } ] },
 *           "icon": { "name": "<drawable name>", "width": 24, "color": "#0066CC" } },
 *         { "type": "divider", "height": 1, "padding": { "left": 8 } } ] }
 */
object FieldDataParser {

    class FieldData(
        val borderWidth: Double?,
        val borderColor: String?,
        val cornerRadius: Double?,
        val color: String?,
        val items: List<Item>?
    )

    class Item(
        val type: String?,
        val title: Text?,
        val subtitle: Text?,
        val details: Text?,
        val icon: Icon?,
        val padding: JSONObject?,
        val height: Double?,
        val isHeader: Boolean?
    )

    class Text(
        val text: String?,
        val params: List<String>?,
        val textAlignment: String?,
        val textColor: String?,
        val relativeWidth: Double?,
        val links: List<FieldLink>?
    )

    class Icon(val name: String?, val width: String?, val color: String?)

    fun parse(data: Map<String, Any?>): FieldData {
        val json = data["field_data"] as? JSONObject ?: JSONObject()
        return FieldData(
            json.number("border_width"),
            json.string("border_color"),
            json.number("corner_radius"),
            json.string("color"),
            json.optJSONArray("items")?.objects()?.map(::parseItem)
        )
    }

    private fun parseItem(json: JSONObject) = Item(
        json.string("type"),
        json.optJSONObject("title")?.let(::parseText),
        json.optJSONObject("subtitle")?.let(::parseText),
        json.optJSONObject("details")?.let(::parseText),
        json.optJSONObject("icon")?.let { Icon(it.string("name"), it.string("width"), it.string("color")) },
        json.optJSONObject("padding"),
        json.number("height"),
        if (json.has("is_header")) json.optBoolean("is_header") else null
    )

    private fun parseText(json: JSONObject) = Text(
        json.string("text"),
        json.optJSONArray("params")?.let { params -> List(params.length()) { params.optString(it) } },
        json.string("text_alignment"),
        json.string("text_color"),
        json.number("relative_width"),
        json.optJSONArray("links")?.objects()?.map { FieldLink.fromJson(it, null) }
    )

    private fun JSONArray.objects() = List(length()) { getJSONObject(it) }

    private fun JSONObject.string(key: String) = if (isNull(key)) null else optString(key)

    private fun JSONObject.number(key: String) = if (isNull(key)) null else optDouble(key)
}
