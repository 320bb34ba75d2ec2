/*
 * Describes an images group as one element, reading every attachment's description through
 * spokenText, joined by commas.
 */
package accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import messages.Attachment

/** The images group as one element saying each attachment's description (see [spokenText]). */
class ImagesViewModel(@Suppress("UNUSED_PARAMETER") host: View, private val defaultAttachmentText: String, private val attachments: Array<Attachment>,
                      private val replacementAttachmentText: String) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        // Blank or default descriptions each become the replacement, so two unlabelled images read
        // it twice; an empty array gives an empty description.
        info.contentDescription = attachments.joinToString(", ") {
            spokenText(it.description, defaultAttachmentText, replacementAttachmentText)
        }
    }
}
