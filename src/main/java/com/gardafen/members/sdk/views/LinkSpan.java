package com.gardafen.members.sdk.views;

import android.text.style.ClickableSpan;

/** A tappable link inside row text; each row decides what its tap does. */
public abstract class LinkSpan extends ClickableSpan {
}
