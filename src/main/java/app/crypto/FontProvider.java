/*
 * Hands out AppTypeface presets that pair one of two shared sans-serif typefaces, regular or
 * medium weight, with a size in sp. Many getters share a preset: regular 16 for primary text,
 * regular 14 for body and secondary text, regular 12 for captions, status and right labels, and
 * medium 14 to 18 for labels, names, titles and headers.
 */
package app.crypto;

import android.graphics.Typeface;

import com.gardafen.members.sdk.data.AppTypeface;

/** The app's fonts, built on the platform's sans-serif faces; sizes in sp. */
public final class FontProvider {
    /**
     * Each typeface is created once and reused by every preset.
     */
    private static final Typeface REGULAR = Typeface.create("sans-serif", Typeface.NORMAL);
    private static final Typeface MEDIUM = Typeface.create("sans-serif-medium", Typeface.NORMAL);

    private FontProvider() {
    }

    private static AppTypeface regular(float size) {
        return new AppTypeface(REGULAR, size);
    }

    private static AppTypeface medium(float size) {
        return new AppTypeface(MEDIUM, size);
    }

    /**
     * These two carry size 0 rather than a set size.
     */
    public static AppTypeface regularFont() { return regular(0); }

    public static AppTypeface mediumFont() { return medium(0); }

    public static AppTypeface regular() { return regular(16); }

    public static AppTypeface textFont() { return regular(16); }

    public static AppTypeface getPrimary() { return regular(16); }

    public static AppTypeface getSecondary() { return regular(14); }

    public static AppTypeface bodyFont() { return regular(14); }

    public static AppTypeface defaultFont() { return regular(14); }

    public static AppTypeface subtitle() { return regular(14); }

    public static AppTypeface caption() { return regular(12); }

    public static AppTypeface statusFont() { return regular(12); }

    public static AppTypeface rightLabelFont() { return regular(12); }

    public static AppTypeface labelFont() { return medium(14); }

    public static AppTypeface nameFont() { return medium(16); }

    public static AppTypeface title() { return medium(17); }

    public static AppTypeface headerFont() { return medium(18); }
}
