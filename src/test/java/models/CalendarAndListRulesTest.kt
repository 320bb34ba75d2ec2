/*
 * Unit tests for two parsers. The first is CalendarDataModel, built from a days object keyed by
 * date plus a time zone. Its test checks that days come back sorted, that a day's times are found
 * from any moment on that date, and that ISO 8601 output uses the model's zone. The second is
 * FieldDataParser.parse, which turns a field_data JSON object into typed fields. Its test checks
 * the nested items, and that keys which are absent come back as null.
 */
package models

import app.crypto.FieldDataParser
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

class CalendarAndListRulesTest {

    @Test
    fun calendarModelOrdersDaysAndFindsSlotsByDay() {
        val day = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
        val model = CalendarDataModel(
            JSONObject("""{"days": {"2030-06-02": ["11:00"], "2030-05-30": ["09:00", "14:30"]}}"""),
            TimeZone.getTimeZone("America/New_York")
        )
        // The days come back in date order even though the JSON lists June 2 first.
        assertEquals(listOf(day.parse("2030-05-30 00:00"), day.parse("2030-06-02 00:00")), model.getDays())
        // A moment at 17:45 on May 30 still finds that day's times, so the time of day does not
        // affect the lookup.
        assertEquals(listOf("09:00", "14:30"), model.getTimesForDay(day.parse("2030-05-30 17:45")!!))
        assertNull(model.getTimesForDay(day.parse("2030-05-31 00:00")!!))
        // 13:00 UTC is formatted as 09:00-04:00 in the model's New York zone, which is four hours
        // behind UTC on that summer date.
        assertEquals("2030-05-30T09:00:00-04:00", model.getIso8601Format().format(model.getIso8601Format().parse("2030-05-30T13:00:00Z")!!))
    }

    @Test
    fun fieldDataParserReadsItemsAndLeavesMissingValuesNull() {
        val data = FieldDataParser.parse(mapOf("field_data" to JSONObject("""{"border_width": 2, "corner_radius": 4.5,
            "items": [{"type": "item", "is_header": false, "padding": {"left": 8},
              "icon": {"name": "arrow", "width": 24},
              "details": {"text": "See terms", "params": ["bold"], "links": [{"string": "terms", "url": "https://example.org"}]}},
              {"type": "divider"}]}""")))
        assertEquals(2.0, data.borderWidth!!, 0.0)
        assertEquals(4.5, data.cornerRadius!!, 0.0)
        assertNull(data.borderColor)
        val (item, divider) = data.items!!
        assertEquals(false, item.isHeader)
        assertEquals(8, item.padding!!.optInt("left"))
        // The numeric icon width 24 comes back as the string "24".
        assertEquals("24", item.icon!!.width)
        assertEquals(listOf("bold"), item.details!!.params)
        assertEquals("terms" to "https://example.org", item.details!!.links!!.single().let { it.text to it.url })
        assertNull(item.title)
        assertEquals("divider", divider.type)
        assertNull(divider.isHeader)
        assertNull(divider.height)
        // An empty map gives null items, not an empty list.
        assertNull(FieldDataParser.parse(emptyMap()).items)
    }
}
