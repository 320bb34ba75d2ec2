/*
 * Builds a vertical field view that shows a subclass's pages in a swipeable pager with a page
 * indicator below it. The constructor only sets margins and links the view to its FormField; the
 * pager and indicator exist only after a subclass calls setUpCarousel with a nonzero page count.
 * Pages are built lazily through buildPageViews, which the pager calls. The pager and indicator
 * are linked both ways: the pager gets the indicator, and accessibility page picks on the
 * indicator move the pager. The listener setters just forward to the pager, so they need the
 * carousel set up first.
 */
package com.gardafen.members.sdk.views;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.gardafen.members.sdk.data.FormField;

import app.crypto.ColorUtils;
import app.crypto.FieldLimitUtils;
import app.crypto.FieldView;

import app.db.DimenIds;

import java.util.ArrayList;

public abstract class CarouselFieldView extends LinearLayout implements FieldView {

    private FormField field;
    private PageIndicator pageIndicator;
    /**
     * Null until setUpCarousel runs with a nonzero page count; subclasses may read it only after
     * that.
     */
    protected CarouselPager pager;

    protected Activity activity;

    public CarouselFieldView(Activity activity, FormField field) {
        super(activity);

        this.activity = activity;
        this.field = field;
        field.view = this;
        setOrientation(VERTICAL);

        // Layout
        float density = getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Padding is in dp and scaled by density, while topMargin is added as raw pixels. For
        // example, padding.top 8 at density 2.5 with topMargin 10 gives a top margin of 30 px.
        layoutParams.setMargins(Math.round(field.padding.left * density),
                Math.round(field.padding.top * density) + field.topMargin,
                Math.round(field.padding.right * density),
                Math.round(field.padding.bottom * density));
        setLayoutParams(layoutParams);
    }

    public void detachCarousel() {
        removeView(pager);
        removeView(pageIndicator);
    }

    /**
     * A page count of 0 returns early and builds nothing, so pager and pageIndicator stay null.
     * Any later call that forwards to them then has no target.
     */
    void setUpCarousel(int pageCount) {
        if (pageCount == 0) return;

        // The single autoScroll flag read from field.params is passed to the pager for both of its
        // two boolean arguments.
        boolean autoScroll = field.params.contains("TDFieldOptionAutoScroll");

        // Pager
        pager = new CarouselPager(activity, autoScroll, autoScroll, this::buildPageViews);
        addView(pager);

        // Page Indicator
        pageIndicator = new PageIndicator(activity);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = activity.getResources().getDimensionPixelSize(DimenIds.pagerTopMargin);
        params.gravity = Gravity.CENTER_HORIZONTAL;

        pageIndicator.setLayoutParams(params);
        // Page choices made through the indicator's accessibility actions go to onPageSelected,
        // which moves the pager to that page.
        pageIndicator.setAccessibilityEventListener(page -> onPageSelected(page));
        pageIndicator.setLabel(FieldLimitUtils.getLabelText(field));
        pageIndicator.setPagesCount(pageCount);
        addView(pageIndicator);
        pager.setPageIndicator(pageIndicator);

        // With a single page the indicator is still added and linked, but it is hidden and takes
        // no space.
        if (pageCount < 2) pageIndicator.setVisibility(View.GONE);

        // The dot colour is only overridden when the field names a colour other than white; the
        // match on "white" ignores case.
        if (!field.color.isEmpty() && !field.color.equalsIgnoreCase("white")) {
            pageIndicator.setDotColor(ColorUtils.resolveColor(activity, field.color));
        }
    }

    private void onPageSelected(int pageIndex) {
        pager.setCurrentPage(pageIndex);
    }

    abstract ArrayList<View> buildPageViews();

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
    public String getFieldValue() {
        return null;
    }

    /**
     * Forwards to the pager, so setUpCarousel must already have run with at least one page.
     */
    public void setOnPositionChangedListener(OnPositionChangedListener onPositionChangedListener) {
        pager.setOnPositionChangedListener(onPositionChangedListener);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        pager.setOnScrollListener(onScrollListener);
    }

    public void setPageSwitchedListener(CarouselPager.OnPageSwitchedListener pageSwitchedListener) {
        pager.setPageSwitchedListener(pageSwitchedListener);
    }

    public class PageLabel {
        CharSequence title;
        CharSequence subtitle;
        int count;

        /**
         * A null title or subtitle is stored as an empty string, so readers never see null.
         */
        PageLabel(CharSequence titleText, CharSequence subtitleText, int pageCount) {
            title = titleText != null ? titleText : "";
            subtitle = subtitleText != null ? subtitleText : "";
            count = pageCount;
        }
    }

    public interface OnPositionChangedListener {
        void onPositionChanged(float position);

        void onPositionSettled();
    }

    public interface OnScrollListener {
        void onScroll();
    }

}
