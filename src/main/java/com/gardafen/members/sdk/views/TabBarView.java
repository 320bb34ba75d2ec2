/*
 * Builds a centred horizontal row of tabs from the JSON object under "field_data" in the field's
 * data. Each tab is a vertical container holding an optional sized, tinted icon above a label, and
 * each opens the tab's "url" through the ControllerActions it was given when tapped. The shared
 * tab width, spacing and label spacing are read once in the constructor, before any tab is built,
 * so addTab and addSpacer read them as fields. Sizes in the JSON are treated as dp and multiplied
 * by screen density. The FieldView value and reset methods are no-ops.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;

import app.crypto.ColorUtils;
import app.crypto.DebugUtils;
import app.crypto.FieldView;
import app.crypto.FontProvider;

import app.db.DrawableRes;

import rendering.FieldRenderer;

import controllers.ControllerActions;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TabBarView extends LinearLayout implements FieldView {
    public static String TYPE = "tabBar";
    private FormField field;
    private Context context;
    private float density;
    /**
     * These defaults matter only when "field_data" is missing or is not a JSONObject. Otherwise
     * optInt replaces each value, and any missing key reads as 0.
     */
    private int tabWidth = LinearLayout.LayoutParams.WRAP_CONTENT;
    private int tabSpacing = -1;
    private int labelTopSpacing = -1;
    private ControllerActions urlOpener;

    public TabBarView(Context context, FormField field, ControllerActions urlOpener) {
        super(context);

        this.field = field;
        this.context = context;
        this.urlOpener = urlOpener;
        density = getResources().getDisplayMetrics().density;

        // Layout
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(
                Math.round(field.padding.left * density),
                Math.round(field.padding.top * density) + field.topMargin,
                Math.round(field.padding.right * density),
                Math.round(field.padding.bottom * density));
        setLayoutParams(layoutParams);
        setGravity(Gravity.CENTER_HORIZONTAL);

        // Tabs
        Object objData = field.data.get("field_data");
        // Data that isn't a JSONObject is ignored, leaving a bar with no tabs.
        if (objData != null && objData instanceof JSONObject) {
            JSONObject data = (JSONObject) objData;
            tabWidth = data.optInt("tab_width");
            tabSpacing = data.optInt("tab_spacing");
            labelTopSpacing = data.optInt("label_top_spacing");

            JSONArray tabs = data.optJSONArray("tabs");
            if (tabs != null) {
                for (int i = 0; i < tabs.length(); i++) {
                    addTab(tabs.optJSONObject(i));
                    // Spacers go only between tabs, and none are added when spacing is 0. Three
                    // tabs with spacing 8 give tab, spacer, tab, spacer, tab. A null tab entry is
                    // skipped by addTab, but its spacer is still added.
                    if (tabSpacing != 0 && i != tabs.length() - 1) addSpacer();
                }
            }
        }
    }

    private void addSpacer() {
        View spacer = new View(context);
        // The spacer width is tabSpacing in dp; 8 at density 2 gives 16 px, and its height follows
        // the bar.
        spacer.setLayoutParams(new LayoutParams(Math.round(tabSpacing * density), LayoutParams.MATCH_PARENT));
        addView(spacer);
    }

    /**
     * Null entries, as returned by optJSONObject for non-object items, add nothing.
     */
    private void addTab(JSONObject tab) {
        if (tab == null) {
            return;
        }

        // Container
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(VERTICAL);
        // Bottom gravity lines tabs of different heights up along their bottom edges.
        container.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container.setLayoutParams(new LayoutParams(Math.round(tabWidth * density), LayoutParams.WRAP_CONTENT));
        container.setBackgroundResource(DrawableRes.tabBackground);
        addView(container);

        // Label
        TextView title = new TextView(context);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // A top margin is applied only when the label spacing differs from -1; a parsed value of 0
        // gives no margin.
        if (labelTopSpacing != -1) {
            params.topMargin = Math.round(labelTopSpacing * density);
        }
        title.setLayoutParams(params);
        title.setGravity(Gravity.CENTER_HORIZONTAL);
        AppTypeface font = FontProvider.bodyFont();
        if (field.params.contains("TDFieldOptionBold")) {
            AppTypeface.setFont(title, font.inBold());
        } else {
            AppTypeface.setFont(title, font);
        }
        title.setText(tab.optString("title"));
        title.setTextColor(0xff21213b);
        // Newlines in the title are replaced with spaces for the content description, so a
        // multi-line label is read as one phrase.
        title.setContentDescription(title.getText().toString().replace("\n", " "));
        DebugUtils.markAsHeading(title);

        container.addView(title);

        // Icon
        ImageView icon = new ImageView(context);
        loadIcon(icon, tab.optString("icon"));
        int iconWidth = tab.optInt("icon_width");
        int iconHeight = tab.optInt("icon_height");
        setIconSize(icon, iconWidth, iconHeight);
        applyIconTint(icon, tab.optString("icon_tint"));
        // Inserting at index 0 puts the icon above the label, even though the label was added
        // first.
        container.addView(icon, 0);

        // Action
        container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The url is read when the tab is tapped; optString gives an empty string when the
                // key is missing.
                urlOpener.openUrl(tab.optString("url"));
            }
        });
    }

    /**
     * Builds the bar and attaches it at the given index with the default renderer. Constraints are
     * added only for a ConstraintLayout parent, and the method always returns true.
     */
    public static boolean bind(Context context, ViewGroup parent, final FormField field,
                               int index, final ControllerActions urlOpener) {
        TabBarView v = new TabBarView(context, field, urlOpener);

        FieldRenderer.Attacher renderer = FieldRenderer.DEFAULT;
        renderer.attach(v, parent, index);

        if (parent instanceof ConstraintLayout) {
            renderer.attachConstraints(context, field);
        }

        return true;
    }

    /**
     * When no drawable resolves, the ImageView is left empty.
     */
    private void loadIcon(ImageView icon, String iconId) {
        int drawable = DebugUtils.resolveDrawable(context, iconId);
        if (drawable != 0) {
            icon.setImageResource(drawable);
        }
    }

    /**
     * Both sizes must be nonzero, or the icon keeps the default params it gets when added. For
     * example, 24 x 24 at density 2 gives a 48 x 48 px icon.
     */
    private void setIconSize(ImageView icon, int iconWidth, int iconHeight) {
        if (iconWidth == 0 || iconHeight == 0) {
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                Math.round(iconWidth * density), Math.round(iconHeight * density));
        icon.setLayoutParams(layoutParams);
    }

    private void applyIconTint(ImageView icon, String hexColor) {
        // An empty tint string, which optString also returns for a missing key, leaves the icon
        // untinted.
        if (hexColor.isEmpty()) return;
        icon.setColorFilter(ColorUtils.resolveColor(this.context, hexColor));
    }

    @Override
    public void refresh() {
    }

    @Override
    public void reset() {
    }

    @Override
    public int getBottomMargin() {
        return 0;
    }

    @Override
    public FormField getField() {
        return field;
    }

    @Override
    public void setFieldValue(Object value) {
    }

    @Override
    public Object getFieldValue() {
        return null;
    }
}
