package validation;

import android.util.Pair;

import com.gardafen.members.sdk.data.FormField;

import java.util.regex.Pattern;

/** The field's regex rule ("regex" in its data) and the message it gives ("regex_message"). */
public final class ValidationUtils {
    private ValidationUtils() {
    }

    /** first: whether the whole value matches (true without a rule); second: the message, or null. */
    public static Pair<Boolean, String> validate(FormField field, String value) {
        Object regex = field.data.get("regex");
        if (!(regex instanceof String)) {
            return new Pair<>(true, null);
        }
        boolean valid = Pattern.matches((String) regex, value == null ? "" : value);
        Object message = field.data.get("regex_message");
        return new Pair<>(valid, !valid && message instanceof String ? (String) message : null);
    }
}
