package com.gardafen.members.sdk.views.calendar

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.children
import app.db.ViewIds
import com.gardafen.members.sdk.MainActivity
import com.squareup.timessquare.CalendarCellView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarPickerFieldTest {

    private val screen = """{"fields": [{"type": "calendarPicker", "name": "visit", "title": "Visit date",
        "data": {"field_data": {"time_zone": "America/New_York",
        "days": {"2030-05-15": ["10:00", "16:30"], "2030-05-13": ["09:00", "14:30"]}}}}]}"""

    private fun views(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.children?.flatMap(::views) ?: emptySequence())

    @Test
    fun storedValueThenPickedDateAndSlotGiveIso8601() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra(MainActivity.EXTRA_SCREEN_JSON, screen)
        val activityController = Robolectric.buildActivity(MainActivity::class.java, intent).create()
        val field = activityController.get().controller.container.getChildAt(0) as CalendarPickerField
        val grid = field.getTimeSelectionGrid()!!

        // No date yet: the base title and the missing-date message.
        assertFalse(field.isFieldValid())
        assertEquals("Visit date", field.getErrorTitle())
        assertEquals("Please pick a date.", field.getFieldErrorMessage())

        // A stored value waits for the grid's first layout.
        field.setFieldValue("2030-05-13T09:00:00-04:00")
        assertNull(grid.getSelectedTime())
        activityController.start().resume().visible()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("09:00", grid.getSelectedTime())
        assertEquals("2030-05-13T09:00:00-04:00", field.getFieldValue())

        // Another date shows its own slots, none picked: the missing-slot error.
        views(field).filterIsInstance<CalendarCellView>()
            .first { it.isCurrentMonth && it.dayOfMonthTextView.text.toString() == "15" }.performClick()
        assertEquals(View.VISIBLE, grid.visibility)
        assertEquals(listOf("10:00", "16:30"), grid.children.map { (it as TextView).text.toString() }.toList())
        assertNull(field.getFieldValue())
        field.setErrorStatus(true)
        val error = field.findViewById<TextView>(ViewIds.calendarErrorText)!!
        assertEquals("Visit time\nYou must select at least one time slot before you can continue.", error.text.toString())

        // Picking a slot clears the error and gives the ISO 8601 time in the field's zone.
        grid.getChildAt(1).performClick()
        assertEquals(View.GONE, error.visibility)
        assertTrue(field.isFieldValid())
        assertEquals("2030-05-15T16:30:00-04:00", field.getFieldValue())
    }
}
