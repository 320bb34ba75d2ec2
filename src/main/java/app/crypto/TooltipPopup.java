/*
 * Shows a line of text in a white popup dropped down below an anchor view. Each show call builds a
 * new padded TextView as content and reapplies size, background and touch settings, so one popup
 * can show different texts.
 */
package app.crypto;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gardafen.members.sdk.AppConfig;

/** A popup with a line of text shown below its anchor. */
public class TooltipPopup extends PopupWindow {
    private final Context context;

    public TooltipPopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void show(View anchor, String text, boolean focusable, boolean outsideTouchable) {
        TextView textView = new TextView(context);
        // This is 8 dp using the app-wide density: at density 2 that is 16 px on each side.
        int padding = Math.round(8 * AppConfig.density);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(text);
        setContentView(textView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setFocusable(focusable);
        setOutsideTouchable(outsideTouchable);
        showAsDropDown(anchor);
    }
}
