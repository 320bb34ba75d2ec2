/*
 * Builds a carousel form field from the field's JSON. The constructor takes the "pages" array from
 * field_data and passes its length to the CarouselFieldView base through setUpCarousel.
 * buildPageViews, an override of the base, turns each page into a vertical stack, centred
 * horizontally, holding an optional image, a title and a text. create builds the view and hands it
 * to the default FieldRenderer to attach at index, then asks the renderer to finish the field.
 */
package com.gardafen.members.sdk.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;

import app.crypto.DebugUtils;
import app.crypto.FontProvider;

import rendering.FieldRenderer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The carousel of a screen: its pages come from field_data.pages, each with an optional image,
 * a title and a text.
 */
public final class PageCarouselFieldView extends CarouselFieldView {
    public static final String TYPE = "carousel";

    private final JSONArray pages;

    public PageCarouselFieldView(Activity activity, FormField field) {
        super(activity, field);
        Object data = field.data.get("field_data");
        // If field_data is not a JSONObject, or has no "pages" array, this yields null, and the
        // view is built with zero pages instead of failing.
        JSONArray pages = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("pages") : null;
        this.pages = pages != null ? pages : new JSONArray();
        setUpCarousel(this.pages.length());
    }

    public static boolean create(Activity activity, ViewGroup parent, FormField field, int index) {
        PageCarouselFieldView carousel = new PageCarouselFieldView(activity, field);
        // The render result is kept and returned only after finish has run, so finish is called
        // whether or not the view was attached.
        boolean attached = FieldRenderer.DEFAULT.render(activity, parent, index, carousel, field);
        FieldRenderer.DEFAULT.finish(activity, field);
        return attached;
    }

    @Override
    ArrayList<View> buildPageViews() {
        ArrayList<View> views = new ArrayList<>();
        for (int i = 0; i < pages.length(); i++) {
            JSONObject page = pages.optJSONObject(i);
            // An entry that is not an object, such as a bare string in the array, becomes an empty
            // page, so it still fills its slot and page indexes stay in line with the array.
            if (page == null) page = new JSONObject();
            LinearLayout pageView = new LinearLayout(activity);
            pageView.setOrientation(VERTICAL);
            pageView.setGravity(Gravity.CENTER_HORIZONTAL);

            // An ImageView is added only for a nonzero resource id, so a page whose image does not
            // resolve shows just its title and text.
            int image = DebugUtils.resolveDrawable(activity, page.optString("image"));
            if (image != 0) {
                ImageView imageView = new ImageView(activity);
                imageView.setImageResource(image);
                pageView.addView(imageView);
            }
            // optString gives an empty string for a missing title or text, so every page still
            // gets both TextViews.
            pageView.addView(createText(page.optString("title"), FontProvider.title()));
            pageView.addView(createText(page.optString("text"), FontProvider.bodyFont()));
            views.add(pageView);
        }
        return views;
    }

    private TextView createText(String text, AppTypeface font) {
        TextView view = new TextView(activity);
        view.setGravity(Gravity.CENTER_HORIZONTAL);
        AppTypeface.setFont(view, font);
        view.setText(text);
        return view;
    }
}
