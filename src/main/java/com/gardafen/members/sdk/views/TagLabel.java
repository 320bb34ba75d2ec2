/*
 * A TDTextView used as a tag: setColor gives it a rounded background in one colour, and refresh
 * applies the caption font. The two methods act on their own, and the constructor applies neither.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.data.AppTypeface;

import app.crypto.FontProvider;

/** A small coloured tag (e.g. "24/7") beside a row's name. */
public class TagLabel extends TDTextView {
    public TagLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        // The corner radius is 4dp scaled by the app's density, for example 12px at density 3.
        background.setCornerRadius(4 * AppConfig.density);
        setBackground(background);
    }

    public void refresh() {
        AppTypeface.setFont(this, FontProvider.caption());
    }
}
