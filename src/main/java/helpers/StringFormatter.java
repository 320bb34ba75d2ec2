package helpers;

import com.gardafen.members.sdk.AppConfig;

/** Text helpers for user-facing strings. */
public final class StringFormatter {

    private StringFormatter() {
    }

    /** The app's translation of s. */
    public static String localize(String s) {
        return AppConfig.Localizer.localize(s);
    }

    /** The app's translation of format, filled with args. */
    public static String format(String format, Object... args) {
        return String.format(localize(format), args);
    }
}
