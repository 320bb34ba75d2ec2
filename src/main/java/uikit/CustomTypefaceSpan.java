package uikit;

import android.graphics.Typeface;

import app.crypto.TypefaceSpan;

/** A TypefaceSpan under the name the message detail header uses. */
public class CustomTypefaceSpan extends TypefaceSpan {
    public CustomTypefaceSpan(Typeface typeface) {
        super(typeface);
    }
}
