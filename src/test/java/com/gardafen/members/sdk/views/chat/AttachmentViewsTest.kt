/*
 * Robolectric tests that build a chat screen from JSON fields and check how document and image
 * attachments are laid out, described for screen readers and acted on when tapped. The helpers
 * image and message assemble the JSON text by plain string interpolation. start wraps the fields
 * in a fields array, launches the screen through Screens.start and returns the controller's
 * container, whose children are read by index in field order, one view per message. Each test then
 * looks inside those views by view id. After a click, Screens.nextUrl reads back the url the
 * activity was asked to open.
 */
package com.gardafen.members.sdk.views.chat

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.db.ColorRes
import app.db.DimenIds
import app.db.ViewIds
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class AttachmentViewsTest {

    /**
     * Builds one attachment's JSON by raw interpolation, so description and type must not contain
     * quotes; every attachment gets extension pdf, which is what the four-attachment message shows
     * as the content description of its document tile.
     */
    private fun image(description: String = "", type: String = "image") =
        """{"url": "http://127.0.0.1:1/$type.png", "type": "$type", "description": "$description", "extension": "pdf"}"""

    /**
     * Builds a chatMessage field named "m" plus the text, with an action url ending in the text;
     * attachments are joined with commas into the data array, so passing none gives an empty
     * array. The name is what the click log later shows as fieldName=mTwo.
     */
    private fun message(text: String, fromSelf: Boolean, vararg attachments: String) =
        """{"type": "chatMessage", "name": "m$text", "text": "$text", "action": {"url": "https://example.org/$text"},
            "data": {"fromSelf": $fromSelf, "attachments": [${attachments.joinToString()}]}}"""

    private fun start(vararg fields: String): LinearLayout =
        Screens.start("""{"fields": [${fields.joinToString()}]}""").controller.container

    @Test
    fun documentPlacesIconBySenderDescribesItAndPerformsItsAction() {
        val container = start(
            message("Lab results", true, """{"type": "document", "extension": "pdf", "size": 1536,
                "action": {"url": "https://example.org/scan.pdf"}}"""),
            message("Report", false, """{"type": "document", "extension": "docx", "size": 0}"""))
        fun View.description() = (findViewById<View>(ViewIds.documentDescription) as TextView).text.toString()
        val own = container.getChildAt(0) as AttachmentDocumentView
        val other = container.getChildAt(1) as AttachmentDocumentView

        // Own messages put the icon first, others last.
        assertTrue(own.getChildAt(0) is ImageView)
        assertTrue(other.getChildAt(other.childCount - 1) is ImageView)
        // Extension and size below the text; no size part for a size of 0.
        assertEquals("Lab results\npdf | 1.5 KB", own.description())
        assertEquals("Report\ndocx", other.description())
        // The accessibility description joins the text and the extension with a comma and leaves
        // out the size.
        assertEquals("Lab results, pdf", own.createAccessibilityNodeInfo().contentDescription)

        // The click opens the attachment's own action url, not the url of the message's action.
        own.performClick()
        assertEquals("https://example.org/scan.pdf", Screens.nextUrl(own.context as MainActivity))
    }

    @Test
    fun imagesLaidOutByCountDescribedAndTapPerformsAndTracksTheFieldAction() {
        // Four messages: one image, two images, four attachments whose third is a document, and
        // none at all.
        val container = start(
            message("Photo", false, image(" Photo ")),
            message("Two", false, image("a"), image("b")),
            message("Four", true, image(), image(), image(type = "document"), image()),
            message("None", false))
        // Only the first three children are taken here; the fourth, with no attachments, is
        // checked separately further down.
        val (one, two, four) = (0..2).map { container.getChildAt(it) as AttachmentImageView }
        fun View.child(id: Int) = findViewById<View>(id)!!

        // One image hides the small column; two images show it but keep the bottom small slot
        // gone.
        assertEquals(View.GONE, one.child(ViewIds.smallImagesGroup).visibility)
        assertEquals(listOf(View.VISIBLE, View.GONE),
            listOf(two.child(ViewIds.smallImagesGroup).visibility, two.child(ViewIds.ivBottomSmall).visibility))
        // Three or more: the widened small column shows two more, after the large image on own messages.
        val group = four.child(ViewIds.llImagesGroup) as LinearLayout
        // The four-attachment message is fromSelf, so its small column is the last child of the
        // images group, after the large image.
        assertEquals(four.child(ViewIds.smallImagesGroup), group.getChildAt(group.childCount - 1))
        assertEquals(four.resources.getDimensionPixelSize(DimenIds.imagesGroupWidth),
            four.child(ViewIds.smallImagesGroup).layoutParams.width)
        val document = four.child(ViewIds.ivBottomSmall)
        // The document among the images is drawn as a plain colour background from the
        // documentBackground colour resource, not as a picture.
        assertEquals(ContextCompat.getColor(four.context, ColorRes.documentBackground), (document.background as ColorDrawable).color)
        assertEquals("pdf", document.contentDescription)

        // Description; a screen reader skips it where it repeats the attachment's description.
        assertEquals("Two", (two.child(ViewIds.imageDescription) as TextView).text.toString())
        // A message without attachments still gets this view type and shows its text in the
        // description view.
        assertEquals("None", (container.getChildAt(3).child(ViewIds.imageDescription) as TextView).text.toString())
        // The message text "Photo" equals the attachment description " Photo " once surrounding
        // spaces are ignored, so the description view is hidden from accessibility; "Two" matches
        // neither "a" nor "b" and stays important.
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_NO, one.child(ViewIds.imageDescription).importantForAccessibility)
        assertEquals(View.IMPORTANT_FOR_ACCESSIBILITY_YES, two.child(ViewIds.imageDescription).importantForAccessibility)
        // The images group reads out the attachment descriptions joined with ", ".
        assertEquals("a, b", two.child(ViewIds.llImagesGroup).createAccessibilityNodeInfo().contentDescription)

        two.child(ViewIds.llImagesGroup).performClick()
        assertEquals("https://example.org/Two", Screens.nextUrl(two.context as MainActivity))
        // ShadowLog keeps the lines logged under the ScreenController tag; the tap must log a
        // click event carrying the field's name and type.
        assertTrue(ShadowLog.getLogsForTag("ScreenController").any {
            it.msg == "event ON_CLICK_EVENT EventParams(fieldName=mTwo, fieldType=chatMessage)" })
    }
}
