package app.accessibility;

import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import java.util.function.Supplier;

/** Reports a text view as clickable when `clickable` says so, with an optional spoken description. */
public class TextAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final Supplier<Boolean> clickable;

    public TextAccessibilityDelegate(View view, Supplier<Boolean> clickable) {
        this.clickable = clickable;
    }

    /** What a screen reader says instead of the text; null keeps the text. */
    protected String getDescription() {
        return null;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClickable(clickable.get());
        if (getDescription() != null) {
            info.setContentDescription(getDescription());
        }
    }
}
