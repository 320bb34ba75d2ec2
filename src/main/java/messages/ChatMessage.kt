package messages

import com.gardafen.members.sdk.data.FormField
import org.json.JSONArray

/**
 * A chat message with attachments, from a screen JSON field of type "chatMessage":
 * ```
 * { "type": "chatMessage", "name": "labMessage",
 *   "text": "Lab results",                       // the message text
 *   "action": { "url": "..." },                  // what a tap on the images does
 *   "data": { "fromSelf": true,                  // sent by the member (false or absent: by the other side)
 *             "attachments": [ { "url": "http://.../scan.png",
 *                                "type": "document",      // "document", or anything else for an image
 *                                "description": "Scan",
 *                                "extension": "pdf",
 *                                "size": 1536,            // bytes
 *                                "action": { "url": "..." } } ] } }   // what a tap on a document does
 * ```
 * [data] wraps the field itself; [attachmentData] is null when the field has no "attachments".
 */
class ChatMessage(val data: Data, val attachmentData: Array<Attachment>?, val fromSelf: Boolean) {
    class Data(val field: FormField)

    companion object {
        fun from(field: FormField): ChatMessage {
            val attachments = (field.data["attachments"] as? JSONArray)?.let { list ->
                Array(list.length()) { Attachment.fromJson(list.getJSONObject(it)) }
            }
            return ChatMessage(Data(field), attachments, field.data["fromSelf"] == true)
        }
    }
}
