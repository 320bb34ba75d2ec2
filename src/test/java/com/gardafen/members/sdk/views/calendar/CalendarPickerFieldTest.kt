/*
 * Robolectric test of the calendar picker field, built from inline screen JSON. It walks through
 * the field's error messages, a stored value applied after the first layout, picking a date and
 * then a slot, and picking a day without slots. The activity is only created at first, so the
 * value can be set before the time grid is laid out. Each submit tap writes the current field
 * error into the error text view.
 */
package com.gardafen.members.sdk.views.calendar

import android.view.View
import android.widget.TextView
import androidx.core.view.children
import app.db.ViewIds
import com.gardafen.members.sdk.MainActivity
import com.gardafen.members.sdk.Screens
import com.gardafen.members.sdk.views.MenuButtonView
import com.squareup.timessquare.CalendarCellView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CalendarPickerFieldTest {

    /**
     * Days are keyed by ISO date in any order, each with its own slots. In May 2030 New York is on
     * daylight time, so values carry -04:00.
     */
    private val screen = """{"fields": [{"type": "calendarPicker", "name": "visit", "title": "Visit date",
        "data": {"field_data": {"time_zone": "America/New_York",
        "days": {"2030-05-15": ["10:00", "16:30"], "2030-05-13": ["09:00", "14:30"]}}}},
        {"type": "menuButton", "title": "Send", "action": {"url": "http://gardafen/action/submit"}}]}"""

    @Test
    fun storedValueThenPickedDateAndSlotGiveIso8601() {
        // Only create() runs here, so the grid has not been laid out when the stored value is set.
        val activityController = Screens.build(MainActivity.EXTRA_SCREEN_JSON, screen).create()
        val field = activityController.get().controller.container.getChildAt(0) as CalendarPickerField
        val grid = field.getTimeSelectionGrid()!!
        val submit = Screens.find(activityController.get().controller.container, MenuButtonView::class.java)[0]
        val error = field.findViewById<TextView>(ViewIds.calendarErrorText)!!

        // No date yet: the base title and the missing-date message.
        assertFalse(field.isFieldValid())
        assertEquals("Visit date", field.getErrorTitle())
        assertEquals("Please pick a date.", field.getFieldErrorMessage())
        submit.performClick()
        // Submit writes the error title and message into the error view, joined by a newline.
        assertEquals("Visit date\nPlease pick a date.", error.text.toString())

        // A stored value waits for the grid's first layout.
        field.setFieldValue("2030-05-13T09:00:00-04:00")
        assertNull(grid.getSelectedTime())
        // Starting, resuming and showing the activity, then running the main looper, lets the grid
        // lay out and apply the stored 09:00 slot.
        activityController.start().resume().visible()
        Screens.idle(0)
        assertEquals("09:00", grid.getSelectedTime())
        assertEquals("2030-05-13T09:00:00-04:00", field.getFieldValue())

        // Another date shows its own slots, none picked: the missing-slot error.
        fun day(n: String) = Screens.find(field, CalendarCellView::class.java)
            .first { it.isCurrentMonth && it.dayOfMonthTextView.text.toString() == n }
        day("15").performClick()
        assertEquals(View.VISIBLE, grid.visibility)
        // The slots appear in the order listed for 2030-05-15.
        assertEquals(listOf("10:00", "16:30"), grid.children.map { (it as TextView).text.toString() }.toList())
        assertNull(field.getFieldValue())
        submit.performClick()
        // With a date but no slot, the error title switches from the field title to "Visit time".
        assertEquals("Visit time\nYou must select at least one time slot before you can continue.", error.text.toString())

        // Picking a slot clears the error and gives the ISO 8601 time in the field's zone.
        grid.getChildAt(1).performClick()
        assertEquals(View.GONE, error.visibility)
        assertTrue(field.isFieldValid())
        // 16:30 on 2030-05-15 in America/New_York is written with its -04:00 offset.
        assertEquals("2030-05-15T16:30:00-04:00", field.getFieldValue())

        // A day without slots shows none and drops the picked time.
        day("14").performClick()
        // 2030-05-14 has no entry in days, so the grid empties and the value becomes null.
        assertEquals(0, grid.childCount)
        assertNull(field.getFieldValue())
        submit.performClick()
        assertEquals("Visit time\nYou must select at least one time slot before you can continue.", error.text.toString())
    }
}
