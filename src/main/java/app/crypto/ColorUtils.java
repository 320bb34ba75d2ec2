package app.crypto;

import android.content.Context;
import android.graphics.Color;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** Resolves colour names ("lightBlue", "messageCellGray", ...) and hex values to colours. */
public final class ColorUtils {
    private static final Map<String, Integer> NAMED = new HashMap<>();

    static {
        NAMED.put("lightblue", 0xFF4FA3E0);
        NAMED.put("blue", 0xFF1565C0);
        NAMED.put("purple", 0xFF6A1B9A);
        NAMED.put("green", 0xFF2E7D32);
        NAMED.put("red", 0xFFD32F2F);
        NAMED.put("orange", 0xFFEF6C00);
        NAMED.put("gray", 0xFF9E9E9E);
        NAMED.put("darkgray", 0xFF616161);
        NAMED.put("messagecellgray", 0xFFF2F2F2);
        NAMED.put("black", Color.BLACK);
        NAMED.put("white", Color.WHITE);
        NAMED.put("clear", Color.TRANSPARENT);
    }

    private ColorUtils() {
    }

    /**
     * A name from the table, a platform colour name, or "#RRGGBB"/"#AARRGGBB" (the "#" may be left
     * out); black otherwise.
     */
    public static int resolveColor(Context context, String name) {
        if (name == null || name.isEmpty()) {
            return Color.BLACK;
        }
        Integer named = NAMED.get(name.toLowerCase(Locale.ROOT));
        if (named != null) {
            return named;
        }
        boolean bareHex = name.matches("[0-9a-fA-F]{6}([0-9a-fA-F]{2})?");
        try {
            return Color.parseColor(bareHex ? "#" + name : name);
        } catch (IllegalArgumentException e) {
            return Color.BLACK;
        }
    }

    public static int getPrimaryColor(Context context) {
        return resolveColor(context, "blue");
    }

    /** The same hue at 80% brightness. */
    public static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    /** Text selection takes the colour; a null or empty colour leaves the field as it is. */
    public static void applyTint(EditText editText, String colorName) {
        if (colorName == null || colorName.isEmpty()) {
            return;
        }
        editText.setHighlightColor(resolveColor(editText.getContext(), colorName));
    }
}
