package units;

import android.content.res.Resources;

/** dp to pixels at the display's density. */
public final class DpUtils {
    private DpUtils() {
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
