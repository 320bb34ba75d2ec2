package models

import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The days and time slots a calendar picker offers, read from the field's `field_data`:
 *
 *     { "time_zone": "America/New_York",
 *       "days": { "2030-05-13": ["09:00", "14:30"], "2030-05-14": ["10:00"] } }
 *
 * Days are yyyy-MM-dd, taken in the device's zone like the picker's dates. Slots are HH:mm clock
 * times in [timeZone], the zone the ISO 8601 value is written in.
 */
class CalendarDataModel(json: JSONObject, timeZone: TimeZone) {

    private val dayFormat = SimpleDateFormat("yyyy-MM-dd", Locale.US)
    private val iso8601Format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US).also { it.timeZone = timeZone }
    private val timeFormat = SimpleDateFormat("HH:mm", Locale.US).also { it.timeZone = timeZone }
    private val times = sortedMapOf<String, List<String>>()

    init {
        val days = json.getJSONObject("days")
        days.keys().forEach { day ->
            val slots = days.getJSONArray(day)
            times[day] = List(slots.length()) { slots.getString(it) }
        }
    }

    /** The offered days, earliest first, each at midnight in the device's zone. */
    fun getDays(): List<Date> = times.keys.map { dayFormat.parse(it)!! }

    fun getIso8601Format(): SimpleDateFormat = iso8601Format

    fun getTimeFormat(): SimpleDateFormat = timeFormat

    /** The slots of the day holding date, or null when that day is not offered. */
    fun getTimesForDay(date: Date): List<String>? = times[dayFormat.format(date)]
}
