package com.gardafen.members.sdk.views.chat

import com.gardafen.members.sdk.data.FormField
import messages.ChatMessage
import screens.ScreenController
import theming.ColorManager

/** A chat message's attachments shown as one view. [bind] runs before [setAccessibilityText]. */
interface AttachmentView {
    fun bind(field: FormField, chatMessage: ChatMessage, fromSelf: Boolean, controller: ScreenController,
             colorManager: ColorManager)

    /**
     * [defaultAttachmentText] is the text a message carrying only attachments has in place of its own;
     * a screen reader says [replacementAttachmentText] instead.
     */
    fun setAccessibilityText(defaultAttachmentText: String, replacementAttachmentText: String)
}
