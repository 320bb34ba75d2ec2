/*
 * An ImageView whose picture is loaded by the shared MainActivity instance. loadUrl and
 * setImageUrl both pass the url and flag on to loadImage. loadWithPlaceholder first shows a
 * drawable, then starts a load with the flag set to false. setRing and setBorder set an oval or
 * rectangular outline as the background.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.MainActivity;

import app.crypto.ColorUtils;

/** An image view that loads its picture from a url through MainActivity. */
public class WebImageView extends ImageView {
    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** flag is passed on to MainActivity.loadImage. */
    public void loadUrl(String url, boolean flag) {
        // This depends on MainActivity.instance being set when it is called. The third argument is
        // always null here.
        MainActivity.instance.loadImage(url, this, null, flag);
    }

    public void setImageUrl(String url, boolean flag) {
        loadUrl(url, flag);
    }

    public void loadWithPlaceholder(String url, int placeholder) {
        // The placeholder resource is set before the load is requested.
        showResource(placeholder);
        loadUrl(url, false);
    }

    public void showResource(int drawableId) {
        setImageResource(drawableId);
    }

    /** A round outline of the named colour, width in dp. */
    public void setRing(String color, int width) {
        setOutline(GradientDrawable.OVAL, color, width);
    }

    public void setBorder(String color) {
        setOutline(GradientDrawable.RECTANGLE, color, 1);
    }

    private void setOutline(int shape, String color, int width) {
        GradientDrawable outline = new GradientDrawable();
        outline.setShape(shape);
        // The dp width is converted to pixels and rounded: width 2 at density 2.75 gives 5.5,
        // which rounds to 6px.
        outline.setStroke(Math.round(width * AppConfig.density), ColorUtils.resolveColor(getContext(), color));
        // Each call replaces the whole background, so a ring and a border never show together; the
        // last call wins.
        setBackground(outline);
    }
}
