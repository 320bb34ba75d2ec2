/*
 * Reads one attachment entry; each absent or JSON-null key becomes null, and a nested action
 * object is read by FormField.Action.
 */
package messages

import com.gardafen.members.sdk.data.FormField
import org.json.JSONObject

/** One file of a chat message, from an entry of its "attachments" (see [ChatMessage]). */
class Attachment(val url: String?, val type: String?, val description: String?, val attachmentExtension: String?,
                 val fileSizeBytes: Long?, val action: FormField.Action?) {
    companion object {
        fun fromJson(json: JSONObject) = Attachment(json.text("url"), json.text("type"), json.text("description"),
                json.text("extension"), if (json.isNull("size")) null else json.optLong("size"),
                FormField.Action.fromJson(json.optJSONObject("action")))

        /**
         * isNull is true for an absent key and for JSON null alike, so both give null rather than
         * optString's fallback.
         */
        private fun JSONObject.text(key: String) = if (isNull(key)) null else optString(key)
    }
}
