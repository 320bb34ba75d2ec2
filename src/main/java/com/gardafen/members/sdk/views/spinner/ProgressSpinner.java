/*
 * A ProgressBar subclass that adds only the constructor taking a Context and an AttributeSet, the
 * form used when inflating from layout XML.
 */
package com.gardafen.members.sdk.views.spinner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Spinner shown while an image loads. */
public class ProgressSpinner extends ProgressBar {
    public ProgressSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
