/*
 * Describes a whole document row to a screen reader as one element, joining the message's spoken
 * text and the first attachment's extension with a comma.
 */
package accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import messages.Attachment

/** The whole document row as one element: the message text, then the first attachment's extension. */
class DocumentViewModel(@Suppress("UNUSED_PARAMETER") host: View, private val defaultAttachmentText: String,
                        private val text: String,
                        private val attachments: Array<Attachment>, private val replacementAttachmentText: String)
    : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // spokenText never returns null, so listOfNotNull drops only a missing attachment or
        // extension, leaving just the text, e.g. "Report" rather than "Report, pdf".
        info.contentDescription = listOfNotNull(spokenText(text, defaultAttachmentText, replacementAttachmentText),
                attachments.firstOrNull()?.attachmentExtension).joinToString(", ")
    }
}
