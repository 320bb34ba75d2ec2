/*
 * Provides the shared base for form rows built in a RelativeLayout: a title TextView, an optional
 * icon, and a top and bottom divider whose color changes to the screen's bar color when the row
 * gains focus outside touch mode. Construction links the FormField back to this view through
 * field.view. Subclasses must build children in order: iconView (if any) before createTitle, and
 * createTitle before addBottomDivider, because each later step anchors to an earlier view's id.
 * applyLayoutParams turns the field's dp padding and option flags into margins inside a
 * LinearLayout parent. Subclasses supply the value through getFieldValue and setFieldValue.
 */
package com.gardafen.members.sdk.views;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.AppTypeface;
import com.gardafen.members.sdk.data.FormField;
import com.gardafen.members.sdk.data.FormScreen;

import app.crypto.ColorUtils;
import app.crypto.DebugUtils;
import app.crypto.FieldView;
import app.crypto.FontProvider;

import app.db.ColorRes;
import app.db.DimenIds;
import app.db.DrawableRes;
import app.db.ViewIds;

public abstract class AbstractFormFieldView extends RelativeLayout implements FieldView {

    protected View bottomDivider;
    /**
     * Display density, read once and used to turn the field's dp padding and the 20dp title margin
     * into pixels.
     */
    protected float density;
    protected FormField field;
    public ImageView iconView;
    protected TextView titleView;
    protected View topDivider;
    protected MainActivity activity;

    public AbstractFormFieldView(MainActivity activity, FormField field) {
        super(activity);
        this.density = activity.getResources().getDisplayMetrics().density;
        this.activity = activity;
        this.field = field;
        // Back-reference so that code holding only the FormField can reach this view.
        this.field.view = this;
        // Below API 26 the row gets a drawable background; from API 26 on, the default background
        // is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setBackgroundResource(DrawableRes.FIELD_BACKGROUND);
        }
    }

    protected void addBottomDivider() {
        this.bottomDivider = new View(this.activity);
        this.bottomDivider.setId(ViewIds.BOTTOM_DIVIDER);
        // The divider sits on the title's bottom edge. createTitle must run first, because
        // titleView supplies the anchor.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(DimenIds.DIVIDER_HEIGHT));
        params.addRule(RelativeLayout.ALIGN_BOTTOM, this.titleView.getId());
        this.bottomDivider.setLayoutParams(params);
        this.bottomDivider.setBackgroundColor(getResources().getColor(ColorRes.DIVIDER_COLOR));
        addView(this.bottomDivider);
    }

    /**
     * Builds the title with equal padding on all sides, end ellipsis, vertically centered text and
     * the app's letter spacing; its id is what addBottomDivider aligns to.
     */
    protected void createTitle(int color) {
        this.titleView = new TextView(this.activity);
        this.titleView.setMinimumHeight(this.activity.getDimensionSize(DimenIds.MIN_HEIGHT));
        // iconView must already exist for the title to stop at the icon; otherwise a 20dp right
        // margin is kept.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (this.iconView != null) {
            params.addRule(RelativeLayout.LEFT_OF, this.iconView.getId());
        } else {
            params.rightMargin = Math.round(20.0f * this.density);
        }
        int titlePadding = getResources().getDimensionPixelSize(DimenIds.TEXT_PADDING);
        this.titleView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setId(ViewIds.TITLE_VIEW);
        this.titleView.setLayoutParams(params);
        applyTitleFont();
        this.titleView.setTextColor(color);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.titleView.setLetterSpacing(DebugUtils.getLetterSpacing(getContext()));
        addView(this.titleView);
    }

    /**
     * The top divider has no position rule, so RelativeLayout places it at the top edge, across
     * the full width.
     */
    protected void addTopDivider() {
        this.topDivider = new View(this.activity);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(DimenIds.DIVIDER_HEIGHT));
        this.topDivider.setLayoutParams(params);
        this.topDivider.setBackgroundColor(getResources().getColor(ColorRes.DIVIDER_COLOR));
        addView(this.topDivider);
    }

    /**
     * A highlighted row takes the screen's bar color, or the highlight color when the field or its
     * screen is null; an unhighlighted row uses the plain divider color.
     */
    protected int getDividerColor(boolean highlight) {
        if (highlight) {
            FormScreen screen = this.field != null ? this.field.screen : null;
            if (screen != null) {
                return ColorUtils.resolveColor(this.activity, screen.barColor);
            }
            return getResources().getColor(ColorRes.HIGHLIGHT_COLOR);
        }
        return getResources().getColor(ColorRes.DIVIDER_COLOR);
    }

    @Override
    public int getBottomMargin() {
        // Only a field marked as last gets the extra bottom margin; every other field gets 0.
        if (this.field.params.contains("TDFieldOptionIsLast")) {
            return getResources().getDimensionPixelSize(DimenIds.LAST_BOTTOM_MARGIN);
        }
        return 0;
    }

    /**
     * Converts the field's dp padding into LinearLayout margins. Example: with density 2,
     * padding.left 10 and a side padding dimension of 16px, the left margin is 20 + 16 = 36px.
     * With the indent option it is 20 + 32 = 52px. A footer gets 20px, because the footer check
     * runs after the indent doubling and wins.
     */
    protected void applyLayoutParams() {
        int sidePadding = getResources().getDimensionPixelSize(DimenIds.DEFAULT_PADDING);
        // The divider height is subtracted so that the bottom divider's thickness counts toward
        // the requested bottom spacing.
        int bottomPadding = Math.round(this.field.padding.bottom * this.density) - getResources().getDimensionPixelSize(DimenIds.DIVIDER_HEIGHT);
        if (this.field.params.contains("TDFieldOptionIndent")) {
            sidePadding *= 2;
        }
        if (this.field.isFooter()) {
            sidePadding = 0;
        }
        // Dropdown-switch rows replace the computed bottom spacing and rewrite field.topMargin,
        // which setMargins below then reads. Only the first such row keeps a top gap, and only if
        // vertical padding is not skipped.
        if (this.field.params.contains("TDFieldOptionDropdownConditionalSwitch")) {
            if (this.field.params.contains("TDFieldOptionDropdownFirst") && !this.field.params.contains("TDFieldOptionSkipVerticalPadding")) {
                this.field.topMargin = getResources().getDimensionPixelSize(DimenIds.DROPDOWN_TOP_MARGIN);
            } else {
                this.field.topMargin = 0;
            }
            bottomPadding = getResources().getDimensionPixelSize(DimenIds.DROPDOWN_TOP_MARGIN);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(Math.round(this.field.padding.left * this.density) + sidePadding,
                Math.round(this.field.padding.top * this.density) + this.field.topMargin,
                Math.round(this.field.padding.right * this.density) + sidePadding, bottomPadding);
        setLayoutParams(params);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // Losing focus always clears the highlight. Gaining focus highlights only outside touch
        // mode, so a tap leaves the dividers alone but keyboard or D-pad navigation recolors them.
        if (!gainFocus) {
            setHighlighted(false);
        } else if (!isInTouchMode()) {
            setHighlighted(true);
        }
    }

    /**
     * Both dividers must exist before this runs, so a subclass that can take focus needs
     * addTopDivider and addBottomDivider called first.
     */
    protected void setHighlighted(boolean highlight) {
        int dividerColor = getDividerColor(highlight);
        this.topDivider.setBackgroundColor(dividerColor);
        this.bottomDivider.setBackgroundColor(dividerColor);
    }

    protected void createDefaultTitle() {
        createTitle(Color.BLACK);
    }

    @Override
    public FormField getField() {
        return this.field;
    }

    @Override
    public abstract Object getFieldValue();

    /**
     * Refreshing only reapplies the title font, picking up whatever FontProvider.textFont returns
     * now.
     */
    @Override
    public void refresh() {
        applyTitleFont();
    }

    protected void applyTitleFont() {
        AppTypeface.setFont(this.titleView, FontProvider.textFont());
    }

    @Override
    public abstract void setFieldValue(Object fieldValue);
}
