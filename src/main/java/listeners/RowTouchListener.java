/*
 * Screen reader support for a table row. It announces the row data's accessibility label when one
 * is set, and offers expand or collapse to match the row's current state. Either action is carried
 * out as a click on the row.
 */
package listeners;

import android.os.Bundle;
import android.view.View;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat.AccessibilityActionCompat;

import com.gardafen.members.sdk.views.rows.TableRow;

import rowdata.ChatMessage;

/** Tells a screen reader a row's label and whether a tap expands or collapses it. */
public class RowTouchListener extends AccessibilityDelegateCompat {
    private final TableRow row;
    private final ChatMessage data;

    public RowTouchListener(TableRow row, ChatMessage data) {
        this.row = row;
        this.data = data;
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
        super.onInitializeAccessibilityNodeInfo(host, info);
        // Only a non-null, non-empty label replaces the description the default delegate gave.
        if (data.getAccessibilityLabel() != null && !data.getAccessibilityLabel().isEmpty()) {
            info.setContentDescription(data.getAccessibilityLabel());
        }
        // Node info is rebuilt on each query, so the offered action follows isExpanded at that
        // moment.
        info.addAction(row.isExpanded() ? AccessibilityActionCompat.ACTION_COLLAPSE : AccessibilityActionCompat.ACTION_EXPAND);
    }

    @Override
    public boolean performAccessibilityAction(View host, int action, Bundle args) {
        if (action == AccessibilityNodeInfoCompat.ACTION_EXPAND || action == AccessibilityNodeInfoCompat.ACTION_COLLAPSE) {
            // Both actions go through the row's click, and its result is returned as handled or
            // not.
            return row.performClick();
        }
        return super.performAccessibilityAction(host, action, args);
    }
}
