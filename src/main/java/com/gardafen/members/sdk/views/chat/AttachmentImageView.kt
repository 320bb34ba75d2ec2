/*
 * Shows up to three image attachments of a chat message in a main image view and a side group that
 * holds two more, with a description text view and a tap target over the group. bind does all the
 * setup: it stores the controller and message, finds the group and description views, sets the
 * background and the side order, binds the images and then fills the description. Each attachment
 * is either loaded from its url through ImageLoader or, for type "document", drawn as a document
 * tile. setAccessibilityText must follow bind, because it reads imagesGroup and chatMessage and
 * decides whether the description is spoken at all.
 */
package com.gardafen.members.sdk.views.chat

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.content.ContextCompat
import app.crypto.DimenUtils
import app.db.ColorRes
import app.db.DimenIds
import app.db.LayoutIds
import app.db.ViewIds
import com.gardafen.members.sdk.data.AppTypeface
import com.gardafen.members.sdk.data.FormField
import com.gardafen.members.sdk.views.CardView
import app.crypto.FontProvider
import accessibility.DescriptionViewModel
import accessibility.ImagesViewModel
import theming.ColorManager
import helpers.EventParams
import helpers.FileFormatter
import screens.ScreenController
import images.ImageLoader
import analytics.EventType
import messages.Attachment
import messages.ChatMessage
import colors.ColorRole

@SuppressLint("ViewConstructor")
class AttachmentImageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs), AttachmentView {

    private lateinit var controller: ScreenController
    private lateinit var chatMessage: ChatMessage
    private lateinit var imagesGroup: LinearLayout
    private var descriptionView: TextView? = null

    init {
        inflate(context, LayoutIds.attachmentImageView, this)
    }

    private fun onImageGroupClicked(controller: ScreenController, field: FormField,
                                    @Suppress("UNUSED_PARAMETER") view: View) {
        // A tap runs the field's action, then logs a click event built from the same field.
        controller.performAction(field.action, field)
        controller.trackEvent(EventType.ON_CLICK_EVENT, EventParams.of(field))
    }

    private fun buildViewModel(defaultText: String, replacePlaceholder: String): ImagesViewModel {
        return ImagesViewModel(imagesGroup, defaultText, chatMessage.attachmentData ?: emptyArray(), replacePlaceholder)
    }

    /**
     * Needs the controller that bind stores; an attachment with no url leaves the view unchanged.
     */
    private fun openImage(imageView: ImageView, attachment: Attachment) {
        attachment.url?.let {
            ImageLoader.loadImage(controller.mainAct, it, imageView, null, false)
        }
    }

    @SuppressLint("DefaultLocale")
    private fun bindImage(imageView: ImageView, attachment: Attachment?) {
        attachment?.let {
            // Document attachments get a document tile, fitted inside slim padding on the document
            // background color, instead of a loaded image.
            if(attachment.type == "document") {
                with(imageView) {
                    FileFormatter.bindDocument(imageView, attachment)
                    setBackgroundColor(ContextCompat.getColor(context, ColorRes.documentBackground))
                    val paddingSlim = DimenUtils.getDimenPx(context, DimenIds.paddingSlim)
                    setPadding(paddingSlim, paddingSlim, paddingSlim, paddingSlim)
                    scaleType = ImageView.ScaleType.FIT_CENTER
                }
            } else {
                openImage(imageView, attachment)
            }
        }
    }

    /**
     * Null or empty input binds nothing; with more than three attachments, only the first three
     * are shown.
     */
    private fun bindImages(attachments: Array<Attachment>?) {
        if (!attachments.isNullOrEmpty()) {
            val leftContainer = findViewById<ViewGroup>(ViewIds.smallImagesGroup)
            val firstImageView = findViewById<ImageView>(ViewIds.ivAttachmentImage)
            val thirdImageView = findViewById<ImageView>(ViewIds.ivBottomSmall)
            val secondImageView = findViewById<ImageView>(ViewIds.ivTopSmall)
            when (attachments.size) {
                // With one attachment, the side group is hidden, so only the main view shows.
                1 -> {
                    leftContainer.visibility = View.GONE
                    bindImage(firstImageView, attachments[0])
                }
                // With two, the main view and the top side view are used, and the bottom side view
                // is hidden.
                2 -> {
                    thirdImageView.visibility = View.GONE
                    bindImage(firstImageView, attachments[0])
                    bindImage(secondImageView, attachments[1])
                }
                else -> {
                    // With three or more, the side group is given the fixed imagesGroupWidth
                    // before all three views are bound.
                    val containerParams = leftContainer.layoutParams
                    containerParams.width = DimenUtils.getDimenPx(context, DimenIds.imagesGroupWidth)
                    leftContainer.layoutParams = containerParams
                    bindImage(firstImageView, attachments[0])
                    bindImage(secondImageView, attachments[1])
                    bindImage(thirdImageView, attachments[2])
                }
            }
        }
    }

    /**
     * Must run after bind has assigned imagesGroup, because it reorders that group's children.
     */
    private fun applyBackground(fromSelf: Boolean, backgroundColor: Int) {
        val backgroundHolder: FrameLayout? = findViewById<CardView>(ViewIds.cardView)
        backgroundHolder?.setBackgroundColor(backgroundColor)
        findViewById<View>(ViewIds.imagesContainer).visibility = View.VISIBLE
        if (fromSelf) {
            // bringChildToFront moves the side group to the last child index, which in a
            // LinearLayout also moves it to the end of the layout order; the main image's margin
            // then moves from the start to the end to match.
            imagesGroup.bringChildToFront(findViewById<View>(ViewIds.smallImagesGroup))
            val firstImageView = findViewById<ImageView>(ViewIds.ivAttachmentImage)
            val params = firstImageView.layoutParams as LinearLayout.LayoutParams

            params.marginStart = 0
            params.marginEnd = DimenUtils.getDimenPx(context, DimenIds.imageMarginEnd)
            firstImageView.layoutParams = params
        }
    }

    private fun setImageDescription(description: String) {
        descriptionView?.run {
            AppTypeface.setFont(this, FontProvider.defaultFont())
            text = description
        }
    }

    override fun bind(field: FormField, chatMessage: ChatMessage, fromSelf: Boolean, controller: ScreenController,
                      colorManager: ColorManager) {

        // Stored first because openImage, called through bindImages, and setAccessibilityText read
        // them.
        this.controller = controller
        this.chatMessage = chatMessage

        val attachments = chatMessage.attachmentData

        // Found before applyBackground and bindImages, which both work inside this group.
        imagesGroup = findViewById<LinearLayout>(ViewIds.llImagesGroup)
        descriptionView = findViewById<TextView>(ViewIds.imageDescription)

        applyBackground(fromSelf, colorManager.getColor(ColorRole.BACKGROUND))
        bindImages(attachments)
        setImageDescription(ChatText.resolveText(this, chatMessage.data))
        descriptionView?.setTextColor(colorManager.getColor(ColorRole.TEXT))

        imagesGroup.setOnClickListener { view -> onImageGroupClicked(controller, field, view) }
    }

    override fun setAccessibilityText(defaultAttachmentText: String, replacementAttachmentText: String) {
        ViewCompat.setAccessibilityDelegate(imagesGroup, buildViewModel(defaultAttachmentText, replacementAttachmentText))

        // Compares the trimmed message text with the trimmed description of the first attachment.
        // For example, " Sunset " and "Sunset" count as equal, and so do two nulls, which makes
        // textToSpeak null.
        val text = chatMessage.data.field.text
        val messageText = text?.trim()
        val attachmentDataText = chatMessage.attachmentData?.firstOrNull()?.description?.trim()

        // When the two differ, the untrimmed message text is kept for speech.
        val textToSpeak = if (messageText != attachmentDataText) text else null
        
        descriptionView?.let { descriptionView ->
            if (textToSpeak != null && textToSpeak.isNotEmpty()) {
                descriptionView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
                ViewCompat.setAccessibilityDelegate(descriptionView, DescriptionViewModel(descriptionView, textToSpeak, defaultAttachmentText,
                        replacementAttachmentText = replacementAttachmentText))
            } else {
                descriptionView.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
            }
        }
    }
}
