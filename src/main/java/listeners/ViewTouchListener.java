package listeners;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.gardafen.members.sdk.views.rows.MessageRow;

/** Makes a part of a message row (name, body) act as the row for a screen reader: a click expands or collapses the row. */
public class ViewTouchListener extends AccessibilityDelegateCompat {
    private final MessageRow row;

    public ViewTouchListener(View view, MessageRow row) {
        this.row = row;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClickable(true);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (action == AccessibilityNodeInfoCompat.ACTION_CLICK) {
            return row.performClick();
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
