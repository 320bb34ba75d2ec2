package com.gardafen.members.sdk.views.chat

import android.view.ViewGroup
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.data.FormField
import messages.ChatMessage
import rendering.FieldRenderer
import theming.ColorManager

/** The field registry's entry for "chatMessage" fields (JSON shape: [ChatMessage]). */
object AttachmentViews {
    /** The text of a message that carries only attachments, and what a screen reader says for it. */
    private const val DEFAULT_ATTACHMENT_TEXT = "[attachment]"
    private const val REPLACEMENT_ATTACHMENT_TEXT = "Attachment"

    /** Adds the message's view at index: a document view when its first attachment is a document, else images. */
    @JvmStatic
    fun attachTo(activity: MainActivity, parent: ViewGroup, field: FormField, index: Int): Boolean {
        val message = ChatMessage.from(field)
        val view = if (message.attachmentData?.firstOrNull()?.type == "document") AttachmentDocumentView(activity, null)
                   else AttachmentImageView(activity, null)
        field.view = view
        FieldRenderer.addToRoot(view, parent, index)
        view.bind(field, message, message.fromSelf, activity.controller, ColorManager(activity))
        view.setAccessibilityText(DEFAULT_ATTACHMENT_TEXT, REPLACEMENT_ATTACHMENT_TEXT)
        return true
    }
}
