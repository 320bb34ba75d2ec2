/*
 * Gives a view a touch ripple drawn over its content, leaving its background untouched.
 */
package nh;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

/** Gives a tappable view a ripple on touch. */
public final class RippleHelper {
    private RippleHelper() {
    }

    public static void apply(View view) {
        // Translucent black ripple as the foreground; the white ColorDrawable mask bounds the
        // ripple to the view's area.
        view.setForeground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, new ColorDrawable(Color.WHITE)));
    }
}
