package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import app.db.ColorRes;

/**
 * Shows "length/max" (just the length when there is no maximum); the text turns to the alert
 * colour while the length is below the minimum or above the maximum.
 */
public class CharacterCounterView extends TextView {
    private final Integer minLength;
    private final int maxLength;

    public CharacterCounterView(Context context, Integer minLength, int maxLength) {
        super(context);
        this.minLength = minLength;
        this.maxLength = maxLength;
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        setLength(0);
    }

    public void setLength(int length) {
        setText(maxLength > 0 ? length + "/" + maxLength : String.valueOf(length));
        boolean outside = (minLength != null && length < minLength) || (maxLength > 0 && length > maxLength);
        setTextColor(outside ? getResources().getColor(ColorRes.alert) : Color.GRAY);
    }
}
