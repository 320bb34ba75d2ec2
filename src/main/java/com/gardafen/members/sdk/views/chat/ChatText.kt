package com.gardafen.members.sdk.views.chat

import android.view.View
import messages.ChatMessage

object ChatText {
    /** The text a view shows for a message: the message field's text, or "" when it has none. */
    fun resolveText(@Suppress("UNUSED_PARAMETER") view: View, data: ChatMessage.Data): String = data.field.text ?: ""
}
