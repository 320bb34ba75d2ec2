/*
 * Gives a view a spoken description from a message's text, swapping in the replacement when the
 * text is null, blank or only the default attachment text. The document and images delegates reuse
 * the same spokenText check.
 */
package accessibility

import android.view.View
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/** Says [text], or [replacementAttachmentText] where the text is blank or only [defaultAttachmentText]. */
class DescriptionViewModel(@Suppress("UNUSED_PARAMETER") host: View, private val text: String?, private val defaultAttachmentText: String,
                           private val replacementAttachmentText: String) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.contentDescription = spokenText(text, defaultAttachmentText, replacementAttachmentText)
    }
}

/**
 * Only the comparison trims, so text that is kept keeps its original spacing.
 */
internal fun spokenText(text: String?, defaultAttachmentText: String, replacementAttachmentText: String): String =
    if (text.isNullOrBlank() || text.trim() == defaultAttachmentText) replacementAttachmentText else text
