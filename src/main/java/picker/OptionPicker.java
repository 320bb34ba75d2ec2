/*
 * Screen reader support for an option cell. It reads the title view's current text as the
 * description and the selected text as the state. It offers a tap only while the cell is
 * toggleable. The setters change values that are read the next time node info is built.
 */
package picker;

import android.view.View;
import android.widget.TextView;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.gardafen.members.sdk.data.FormField;

/**
 * Accessibility of an option cell: reads the title with the selected option, and offers the tap
 * only while the cell can be toggled.
 */
public final class OptionPicker extends AccessibilityDelegateCompat {
    private final TextView titleView;
    private boolean toggleable;
    private String selectedText = "";

    public OptionPicker(View host, FormField field, TextView titleView, boolean toggleable) {
        this.titleView = titleView;
        this.toggleable = toggleable;
    }

    /**
     * Takes effect the next time a screen reader queries the node.
     */
    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    public void setToggleable(boolean toggleable) {
        this.toggleable = toggleable;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Read on every build, so a changed title is announced without updating this delegate.
        info.setContentDescription(titleView.getText());
        info.setStateDescription(selectedText);
        info.setClickable(toggleable);
        // The default delegate adds a click action for a clickable host; removing it keeps a
        // non-toggleable cell from being offered a tap even then.
        if (!toggleable) {
            info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK);
        }
    }
}
