/*
 * Checks, under Robolectric, how a bordered list field built from a JSON screen lays out and
 * behaves. The test starts the screen and reads the field's three child rows: header, divider and
 * item. It taps the header to check collapse toggling, fires the details link's span to check the
 * url it leads to, then restarts with the not-collapsed option added. Both starts share one JSON
 * string; the second is derived from it by text replacement.
 */
package ui.field

import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import app.db.ViewIds
import com.gardafen.members.sdk.Screens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BorderedListFieldTest {

    /**
     * The items array holds a header, a divider of height 2 and an item whose details text carries
     * one link on "terms".
     */
    private val screen = """{"fields": [{"type": "borderedList", "name": "plan",
        "params": ["TDFieldOptionCollapsible"],
        "data": {"field_data": {"border_color": "#FF0000", "items": [
          {"type": "item", "is_header": true, "title": {"text": "Plan", "params": ["bold"]}},
          {"type": "divider", "height": 2},
          {"type": "item", "title": {"text": "Gold"}, "subtitle": {"text": "Yearly", "relative_width": 0.5},
           "details": {"text": "Read the terms", "links": [{"string": "terms", "url": "https://example.org/terms"}]}}
        ]}}}]}"""

    @Test
    fun itemsDividersCollapsibleHeaderAndDetailsLink() {
        val activity = Screens.start(screen)
        val field = activity.controller.container.getChildAt(0) as FieldView
        val header = field.getChildAt(0) as ListItemView
        val divider = field.getChildAt(1)
        val item = field.getChildAt(2) as ListItemView

        // One child per entry in items, divider included, in JSON order.
        assertEquals(3, field.childCount)
        assertEquals("Plan", header.findViewById<TextView>(ViewIds.titleTdTextView)!!.text.toString())
        assertTrue(divider !is ListItemView)
        assertEquals(View.VISIBLE, header.carrotIconView.visibility)

        // Starts collapsed; each header tap shows, then hides, the other rows.
        assertEquals(listOf(View.GONE, View.GONE), listOf(divider.visibility, item.visibility))
        header.performClick()
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), listOf(divider.visibility, item.visibility))
        header.performClick()
        assertEquals(listOf(View.GONE, View.GONE), listOf(divider.visibility, item.visibility))

        // The details link opens its url.
        val details = item.findViewById<TextView>(ViewIds.detailsTdTextView)!!
        val text = details.text as Spanned
        // single() fails the test if the details text holds zero or several clickable spans.
        val span = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("terms", text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString())
        span.onClick(details)
        assertEquals("https://example.org/terms", Screens.nextUrl(activity))

        // With the not-collapsed option too, the rows start shown.
        val open = Screens.start(screen.replace("\"TDFieldOptionCollapsible\"", "\"TDFieldOptionCollapsible\", \"TDFieldOptionNotCollapsed\""))
        assertEquals(View.VISIBLE, (open.controller.container.getChildAt(0) as FieldView).getChildAt(2).visibility)
    }
}
