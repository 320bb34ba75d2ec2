/*
 * Shows one document attachment of a chat message as a horizontal row: a description text view
 * from the inflated layout plus a document icon added in code. bind must run before
 * setAccessibilityText, because the description and the accessibility model both read the lateinit
 * chatMessage. For the user's own messages the icon goes before the text, and for other messages
 * it goes after. A tap sends the first attachment's action to the screen controller.
 */
package com.gardafen.members.sdk.views.chat

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import app.crypto.FontProvider
import app.db.DimenIds
import app.db.DrawableRes
import app.db.LayoutIds
import app.db.ViewIds
import com.gardafen.members.sdk.data.AppTypeface
import com.gardafen.members.sdk.data.FormField
import com.gardafen.members.sdk.views.TDTextView
import accessibility.DocumentViewModel
import theming.ColorManager
import helpers.FileFormatter
import screens.ScreenController
import messages.ChatMessage
import colors.ColorRole

@SuppressLint("ViewConstructor")
class AttachmentDocumentView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), AttachmentView {

    private lateinit var field: FormField
    private lateinit var chatMessage: ChatMessage
    private var fromSelf = false
    /**
     * Looked up lazily on its first use in bind, which comes after init has inflated the layout.
     */
    private val descriptionTextView: TDTextView by lazy { findViewById<TDTextView>(ViewIds.documentDescription) }

    init {
        inflate(context, LayoutIds.attachmentDocumentView, this)

        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        val marginLeftAndRight = resources.getDimension(DimenIds.attachmentMarginHorizontal).toInt()
        // Only the horizontal padding changes; the top and bottom padding from the layout are
        // kept.
        setPadding(marginLeftAndRight, paddingTop, marginLeftAndRight, paddingBottom)
    }

    /**
     * Builds two lines from the first attachment: the text, then the extension. The extension is
     * followed by " | " and the formatted size only when the size is above zero, so a size of 0
     * gives just the text and the extension.
     */
    private fun buildDescription(text: String): String {
        val extension = chatMessage.attachmentData?.get(0)?.attachmentExtension
        val formattedDescription = StringBuilder().apply {
            append(text).append("\n").append(extension)
        }
        val fileSizeBytes = chatMessage.attachmentData?.get(0)?.fileSizeBytes
        if (fileSizeBytes != null && fileSizeBytes.toInt() > 0) {
            formattedDescription.append(" | ").append(FileFormatter.formatSize(fileSizeBytes.toInt()))
        }
        return formattedDescription.toString()
    }

    private fun addIcon() {
        val iconView = ImageView(context)
        val marginLeftAndRight = resources.getDimensionPixelSize(DimenIds.attachmentMarginHorizontal)
        iconView.setImageResource(DrawableRes.attachmentDocumentIcon)
        val padding = resources.getDimensionPixelSize(DimenIds.attachmentIconPadding)
        iconView.setPadding(padding, padding, padding, padding)
        iconView.setBackgroundResource(DrawableRes.attachmentIconBackground)
        val iconLayoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        var iconViewPosition = -1

        // For own messages, index 0 puts the icon first with space after it; otherwise childCount
        // appends it last with space before it.
        if (fromSelf) {
            iconViewPosition = 0
            iconLayoutParams.marginEnd = marginLeftAndRight
        } else {
            iconViewPosition = childCount
            iconLayoutParams.marginStart = marginLeftAndRight
        }

        iconView.layoutParams = iconLayoutParams
        addView(iconView, iconViewPosition)
    }

    private fun buildViewModel(defaultAttachmentText: String, replacementAttachmentText: String): DocumentViewModel {
        val text = ChatText.resolveText(this, chatMessage.data)
        // Missing attachment data becomes an empty array, so the model always receives an array.
        return DocumentViewModel(this, defaultAttachmentText, text,
                chatMessage.attachmentData ?: emptyArray(), replacementAttachmentText)
    }

    private fun setOtherDescription(text: String) {
        AppTypeface.setFont(descriptionTextView, FontProvider.defaultFont())
        descriptionTextView.text = buildDescription(text)
    }

    override fun bind(field: FormField, chatMessage: ChatMessage, fromSelf: Boolean, controller: ScreenController,
                      colorManager: ColorManager) {
        // These are stored first because buildDescription reads chatMessage and addIcon reads
        // fromSelf.
        this.field = field
        this.chatMessage = chatMessage
        this.fromSelf = fromSelf
        setOtherDescription(ChatText.resolveText(this, chatMessage.data))
        descriptionTextView.setTextColor(colorManager.getColor(ColorRole.TEXT))

        addIcon()

        setOnClickListener { onAttachmentClicked(controller, chatMessage, it) }
    }

    override fun setAccessibilityText(defaultAttachmentText: String, replacementAttachmentText: String) {
        // Marks the whole row as one accessible item and hands its accessibility handling to the
        // DocumentViewModel delegate.
        importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        ViewCompat.setAccessibilityDelegate(this, buildViewModel(defaultAttachmentText, replacementAttachmentText))
    }

    private fun onAttachmentClicked(controller: ScreenController, chatMessage: ChatMessage, view: View) {
        // Only the first attachment's action is used, and no field is passed with it.
        controller.performAction(chatMessage.attachmentData?.get(0)?.action, null)
    }
}
