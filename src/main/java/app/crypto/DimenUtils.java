/*
 * Turns dp values and dimension resources into pixel counts.
 */
package app.crypto;

import android.content.Context;

/** Dimension conversions in pixels. */
public final class DimenUtils {
    private DimenUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to nearest: at density 1.5, 5 dp is 7.5, giving 8 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getDimenPx(Context context, int dimenId) {
        return context.getResources().getDimensionPixelSize(dimenId);
    }
}
