/*
 * Pairs a typeface with a text size and applies both to a TextView; inBold and the size helpers
 * return new instances and leave this one unchanged.
 */
package com.gardafen.members.sdk.data;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

/** A typeface with an optional text size in sp (0 keeps the view's own size). */
public final class AppTypeface {
    /**
     * Body sizes in sp that the withMediumBodySize and withRegularBodySize helpers set.
     */
    private static final float MEDIUM_BODY_SIZE = 16f;
    private static final float REGULAR_BODY_SIZE = 14f;

    private final Typeface typeface;
    private final float size;

    public AppTypeface(Typeface typeface, float size) {
        this.typeface = typeface;
        this.size = size;
    }

    public static void setFont(TextView view, AppTypeface font) {
        view.setTypeface(font.typeface);
        // A size of zero or less keeps the view's current text size; a positive size is set in sp,
        // so 16 scales with the user's font setting.
        if (font.size > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.size);
        }
    }

    public Typeface getTypeface() {
        return typeface;
    }

    public AppTypeface inBold() {
        return new AppTypeface(Typeface.create(typeface, Typeface.BOLD), size);
    }

    public AppTypeface withMediumBodySize(Context context) {
        return new AppTypeface(typeface, MEDIUM_BODY_SIZE);
    }

    public AppTypeface withRegularBodySize(Context context) {
        return new AppTypeface(typeface, REGULAR_BODY_SIZE);
    }
}
