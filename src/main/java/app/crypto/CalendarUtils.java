package app.crypto;

import java.util.Calendar;
import java.util.TimeZone;

/** Calendar helpers for date and time fields. */
public final class CalendarUtils {

    private CalendarUtils() {
    }

    /** A calendar in tz with every field cleared, so only the fields a caller sets count. */
    public static Calendar getCalendar(TimeZone tz) {
        Calendar calendar = Calendar.getInstance(tz);
        calendar.clear();
        return calendar;
    }
}
