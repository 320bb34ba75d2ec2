package app.crypto;

import com.gardafen.members.sdk.data.FormField;

/** Limits and labels a field carries in its data ("min_length", "max_length"). */
public final class FieldLimitUtils {
    private FieldLimitUtils() {
    }

    public static String getLabelText(FormField field) {
        return field.title;
    }

    /** Null when the field sets no minimum. */
    public static Integer getMinLength(FormField field) {
        return getInt(field, "min_length");
    }

    /** Null when the field sets no maximum. */
    public static Integer getMaxLength(FormField field) {
        return getInt(field, "max_length");
    }

    private static Integer getInt(FormField field, String key) {
        Object value = field.data.get(key);
        return value instanceof Number ? ((Number) value).intValue() : null;
    }
}
