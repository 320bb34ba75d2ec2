/*
 * Makes a menu button read as a button titled by its field. It adds a translated new-message
 * notice while the badge is visible and reports the button selected while the accent bar is
 * visible, and both are read each time node info is built.
 */
package accessibility;

import android.view.View;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.data.FormField;

/**
 * Reads a menu button as a button with its title, "selected" while its accent bar shows, and a
 * new-message notice while the badge shows.
 */
public final class FieldAccessibilityDelegate extends AccessibilityDelegateCompat {
    private final FormField field;
    private final View badge;
    private final View accentBar;

    public FieldAccessibilityDelegate(View host, FormField field, View badge, View accentBar) {
        this.field = field;
        this.badge = badge;
        this.accentBar = accentBar;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Reporting Button as the class makes screen readers announce the button role.
        info.setClassName(Button.class.getName());
        String description = field.title;
        // A null badge just skips the notice; accentBar must be non-null.
        if (badge != null && badge.getVisibility() == View.VISIBLE) {
            description += ", " + AppConfig.localizer.translate("New message");
        }
        info.setContentDescription(description);
        info.setSelected(accentBar.getVisibility() == View.VISIBLE);
    }
}
