/*
 * Renders a field as a tappable text label that passes each tap on to the field's
 * clickActionListener.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.widget.TextView;

import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;

import app.crypto.ColorUtils;
import app.crypto.FontProvider;

/** A message's action button: shows the field's title and runs its click listener on tap. */
public class ActionButtonView extends TextView {
    public ActionButtonView(Context context, final FormField field) {
        super(context);
        // Gives the button a unique id so that other views can refer to it.
        setId(generateViewId());
        setText(field.title);
        // Only a non-empty colour is resolved; otherwise the theme's text colour stays.
        if (field.color != null && !field.color.isEmpty()) {
            setTextColor(ColorUtils.resolveColor(context, field.color));
        }
        // The listener is read at tap time, so a listener set on the field after construction
        // still takes effect.
        setOnClickListener(v -> field.clickActionListener.onActionClick(field));
        applyFonts();
    }

    public void applyFonts() {
        // Runs from the constructor and can be called again to reapply the label font.
        AppTypeface.setFont(this, FontProvider.labelFont());
    }
}
