/*
 * Draws one tappable menu row: an optional tinted icon, a label, a hidden accent bar on the left,
 * an optional new-message badge on the right, and divider lines. The constructor resolves the
 * field colour, fixes the row height and margins, then adds the child views in an order that
 * matters, because the label positions itself from the icon's generated id. A tap calls the
 * field's clickActionListener as it is at click time. setActive shows or hides the accent bar, and
 * callers reach the badge through getNewMessageIndicator, which returns null when the field lacks
 * the badge option.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.gardafen.members.sdk.AppConfig;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.views.form.text.label.FormTextLabelTextView;

import app.crypto.ColorUtils;
import app.crypto.DebugUtils;
import app.crypto.FieldView;
import app.crypto.FontProvider;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;

import rendering.FieldRenderer;

import accessibility.FieldAccessibilityDelegate;

public final class MenuButtonView extends RelativeLayout implements FieldView {
    public static String TYPE = "menuButton";
    private Context context;
    private FormField field;
    /**
     * Stays NO_ID when no icon drawable resolves; addLabel uses this to choose its left
     * positioning.
     */
    private int iconId = View.NO_ID;
    private int tintColor;
    private TextView label;
    private View accentBar;
    private FormTextLabelTextView newMessageIndicator;
    private ImageView icon;

    protected LinearLayout.LayoutParams layoutParams;

    public MenuButtonView(Context context, FormField field) {
        super(context);

        this.context = context;
        this.field = field;
        field.view = this;

        // Color
        // Shared by the icon tint and the accent bar, so it must be set before addAccentBar and
        // addIcon run.
        this.tintColor = ColorUtils.resolveColor(context, field.color);

        // Layout
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        applyHeightAndMargins();
        setBackgroundResource(DrawableRes.menuButtonBackground);

        // Views
        addAccentBar();
        addIcon();
        addLabel();
        addNewMessageIndicator();
        // The top divider is always present, while the bottom one is added only for the field
        // marked as last, so stacked rows share single lines between them.
        addView(createSeparator(RelativeLayout.ALIGN_PARENT_TOP));
        if (field.params.contains("TDFieldOptionIsLast")) {
            addView(createSeparator(RelativeLayout.ALIGN_PARENT_BOTTOM));
        }

        // Action
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read from the field at each tap, so a listener set after
                // construction is used, and a null listener makes the tap do nothing.
                ActionClickListener clickActionListener = field.clickActionListener;
                if (clickActionListener != null) {
                    clickActionListener.onActionClick(field);
                }
            }
        });

        // The delegate receives the badge, which is null when the field lacks the badge option,
        // and the accent bar.
        ViewCompat.setAccessibilityDelegate(this, new FieldAccessibilityDelegate(this, field, newMessageIndicator, accentBar));
    }

    /**
     * Height comes from a fixed dimension. Margins scale padding by AppConfig.uiScale rather than
     * screen density, and topMargin is added unscaled: padding.left 10 with uiScale 1.5 gives 15
     * px.
     */
    private void applyHeightAndMargins() {
        layoutParams.height = getResources().getDimensionPixelSize(DimenIds.menuButtonHeight);
        layoutParams.setMargins(Math.round(field.padding.left * AppConfig.uiScale),
                Math.round(field.padding.top * AppConfig.uiScale) + field.topMargin,
                Math.round(field.padding.right * AppConfig.uiScale),
                Math.round(field.padding.bottom * AppConfig.uiScale));
        setLayoutParams(layoutParams);
    }

    public static boolean bind(Context context, ViewGroup parent, FormField field, int index) {
        MenuButtonView v = new MenuButtonView(context, field);

        FieldRenderer.Attacher renderer = FieldRenderer.DEFAULT;
        renderer.attach(v, parent, index);

        if (parent instanceof ConstraintLayout) {
            renderer.attachConstraints(context, field);
        }

        return true;
    }

    /**
     * Builds a full-width line inset by horizontalMargin on both sides, with a height of
     * verticalSpacing, pinned to the top or bottom edge given by align.
     */
    private View createSeparator(int align) {
        View view = new View(context);
        view.setBackgroundColor(getResources().getColor(ColorRes.divider));

        int width = RelativeLayout.LayoutParams.MATCH_PARENT;
        int height = getResources().getDimensionPixelSize(DimenIds.verticalSpacing);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.rightMargin = params.leftMargin = getResources().getDimensionPixelSize(DimenIds.horizontalMargin);
        params.addRule(align);
        view.setLayoutParams(params);
        return view;
    }

    private void addIcon() {
        int drawable = DebugUtils.resolveDrawable(context, field.image);
        // 0 means no drawable was resolved. The row then has no icon, iconId stays NO_ID, and the
        // label falls back to the plain left margin.
        if (drawable == 0) return;

        icon = new ImageView(context);
        icon.setImageResource(drawable);
        icon.setColorFilter(tintColor);

        // The icon is a 25 dp square; at density 3 that is 75 px per side.
        int iconSize = Math.round(getResources().getDisplayMetrics().density * 25);
        LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.leftMargin = getResources().getDimensionPixelSize(DimenIds.horizontalMargin);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        icon.setLayoutParams(params);

        // A generated id lets the label be placed to the right of the icon within this
        // RelativeLayout.
        iconId = View.generateViewId();
        icon.setId(iconId);

        addView(icon);
    }

    private void addLabel() {
        label = new TextView(context);
        if (field.params.contains("TDFieldOptionCapitalizeCharacters")) {
            label.setText(field.title.toUpperCase());
        } else {
            label.setText(field.title);
        }
        applyLabelFont();
        label.setTextColor(Color.BLACK);

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // With an icon the label sits 12 dp right of it; without one it uses the same
        // horizontalMargin inset as the icon would.
        if (iconId != View.NO_ID) {
            params.leftMargin = Math.round(getResources().getDisplayMetrics().density * 12);
            params.addRule(RelativeLayout.RIGHT_OF, iconId);
        } else {
            params.leftMargin = getResources().getDimensionPixelSize(DimenIds.horizontalMargin);
        }
        label.setLayoutParams(params);
        label.setLetterSpacing(DebugUtils.getLetterSpacing(getContext()));

        addView(label);
    }

    private void addAccentBar() {
        accentBar = new View(context);
        LayoutParams params = new LayoutParams(getResources().getDimensionPixelSize(DimenIds.accentBarWidth), LayoutParams.MATCH_PARENT);
        params.topMargin = params.bottomMargin = getResources().getDimensionPixelSize(DimenIds.verticalSpacing);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        accentBar.setLayoutParams(params);
        accentBar.setBackgroundColor(tintColor);
        // INVISIBLE rather than GONE keeps the bar laid out, so toggling it through setActive does
        // not shift the other views.
        accentBar.setVisibility(INVISIBLE);
        addView(accentBar);
    }

    /**
     * Without the badge option the field stays null. When the badge is created it starts GONE, so
     * other code must make it visible.
     */
    private void addNewMessageIndicator() {
        if (!field.params.contains("TDFieldOptionNewMessageIndicator")) {
            return;
        }

        newMessageIndicator = new FormTextLabelTextView(context);
        int size = getResources().getDimensionPixelSize(DimenIds.indicatorSize);
        LayoutParams params = new LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.rightMargin = getResources().getDimensionPixelSize(DimenIds.indicatorRightMargin);
        newMessageIndicator.setLayoutParams(params);
        newMessageIndicator.setBackgroundResource(DrawableRes.newMessageBackground);
        newMessageIndicator.setVisibility(GONE);
        newMessageIndicator.setGravity(Gravity.CENTER);

        addView(newMessageIndicator);
    }

    /**
     * Re-reads the font and the scale and height values, so changes made after construction take
     * effect.
     */
    @Override
    public void refresh() {
        applyLabelFont();
        applyHeightAndMargins();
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

    private void applyLabelFont() {
        AppTypeface.setFont(label, FontProvider.regular());
    }

    public FormTextLabelTextView getNewMessageIndicator() {
        return newMessageIndicator;
    }

    public void setActive(boolean active) {
        accentBar.setVisibility(active ? VISIBLE : INVISIBLE);
    }
}
