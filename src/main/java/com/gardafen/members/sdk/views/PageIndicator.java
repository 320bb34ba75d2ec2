/*
 * Draws a centred row of dots for a paged view and exposes that row to accessibility services.
 * pagesCount and currentPage drive the measured size, the drawing, the content description and the
 * scroll actions that are offered. Each setter refreshes the description, then requests a new
 * layout when the count changes or a redraw when the page or colour changes. A screen-reader
 * scroll does not move the indicator itself: the target page goes to the
 * AccessibilityEventListener, and the dots change only when the owner calls setCurrentPage.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

/**
 * A row of dots, the current page's dot solid and the others faded. Accessibility scrolling
 * forward or backward asks the listener for the next or previous page.
 */
public class PageIndicator extends View {
    private static final int DOT_RADIUS_DP = 4;
    private static final int DOT_SPACING_DP = 16;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int dotColor = Color.DKGRAY;
    private int pagesCount;
    private int currentPage;
    private CharSequence label = "";
    private AccessibilityEventListener listener;

    public PageIndicator(Context context) {
        super(context);
        // density turns the dp constants into pixels for both onMeasure and onDraw.
        density = getResources().getDisplayMetrics().density;
        setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        updateDescription();
    }

    public void setAccessibilityEventListener(AccessibilityEventListener listener) {
        this.listener = listener;
    }

    public void setLabel(CharSequence label) {
        this.label = label;
        updateDescription();
    }

    public void setPagesCount(int pagesCount) {
        this.pagesCount = pagesCount;
        updateDescription();
        // The measured width depends on pagesCount, so a new count needs a layout pass as well as
        // a new description.
        requestLayout();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        updateDescription();
        invalidate();
    }

    public void setDotColor(int dotColor) {
        this.dotColor = dotColor;
        invalidate();
    }

    private void updateDescription() {
        // currentPage is zero-based but is shown one-based: page 0 of 3 reads "label, 1/3".
        setContentDescription(label + ", " + (currentPage + 1) + "/" + pagesCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each dot gets a square cell 16dp wide. For example, 3 pages at density 2 ask for 96x32
        // px, and resolveSize then fits that to the parent's measure spec.
        int width = Math.round(pagesCount * DOT_SPACING_DP * density);
        int height = Math.round(DOT_SPACING_DP * density);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float spacing = DOT_SPACING_DP * density;
        // This is the x position of the first dot's centre: the row is centred, and the first
        // centre sits half a cell in. With width 200, 3 pages and spacing 32: (200-96)/2+16 = 68,
        // so the dots fall at 68, 100 and 132.
        float left = (getWidth() - pagesCount * spacing) / 2f + spacing / 2f;
        for (int i = 0; i < pagesCount; i++) {
            // setColor also sets the alpha from the colour int, so the alpha has to be set after
            // it. The current dot is opaque and the others are at 80/255.
            paint.setColor(dotColor);
            paint.setAlpha(i == currentPage ? 255 : 80);
            canvas.drawCircle(left + i * spacing, getHeight() / 2f, DOT_RADIUS_DP * density, paint);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Each action is offered only when a neighbouring page exists, so the first page has no
        // backward scroll and the last page has no forward scroll.
        if (currentPage > 0) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_BACKWARD);
        if (currentPage < pagesCount - 1) info.addAction(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_FORWARD);
    }

    @Override
    public boolean performAccessibilityAction(int action, Bundle arguments) {
        int page = currentPage;
        if (action == AccessibilityNodeInfo.ACTION_SCROLL_FORWARD) page++;
        else if (action == AccessibilityNodeInfo.ACTION_SCROLL_BACKWARD) page--;
        else return super.performAccessibilityAction(action, arguments);
        // At either end, or when no listener is set, the action is reported as not handled.
        // currentPage is never changed here.
        if (page < 0 || page >= pagesCount || listener == null) return false;
        listener.onPageSelected(page);
        return true;
    }

    public interface AccessibilityEventListener {
        void onPageSelected(int page);
    }
}
