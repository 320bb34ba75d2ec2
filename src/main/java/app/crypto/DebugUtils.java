package app.crypto;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.AppConfig;

/** Small view helpers shared by the fields and rows. */
public final class DebugUtils {
    private static final float LETTER_SPACING = 0.01f;

    private DebugUtils() {
    }

    public static float getLetterSpacing(Context context) {
        return LETTER_SPACING;
    }

    /** A full-width radio button with its own id, so a RadioGroup can track it. */
    public static RadioButton createRadioButton(Context context) {
        RadioButton button = new RadioButton(context);
        button.setId(View.generateViewId());
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setLetterSpacing(LETTER_SPACING);
        return button;
    }

    /** A title as it reads inside a sentence: trimmed, without a trailing colon. */
    public static String toDisplayText(String title) {
        String text = title == null ? "" : title.trim();
        return text.endsWith(":") ? text.substring(0, text.length() - 1).trim() : text;
    }

    /** The drawable named like "Check-Mark" (looked up as check_mark); 0 when there is none. */
    public static int resolveDrawable(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return 0;
        }
        return context.getResources().getIdentifier(name.toLowerCase().replace("-", "_"), "drawable",
                context.getPackageName());
    }

    public static void markAsHeading(View view) {
        ViewCompat.setAccessibilityHeading(view, true);
    }

    public static void logSpannable(SpannableStringBuilder text, String source) {
        if (AppConfig.DEBUG_ENABLED) {
            Log.d("DebugUtils", "\"" + source + "\" -> \"" + text + "\"");
        }
    }
}
