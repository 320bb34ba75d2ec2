/*
 * Keeps every page as a child and shows only currentPage, switching pages by visibility rather
 * than by scrolling. Each page change, whether from a fling or from the auto-advance timer, goes
 * through setCurrentPage. That method updates the indicator and notifies the position and
 * page-switched listeners. The auto-advance runnable is posted when the pager is attached to a
 * window and removed when it is detached, so it runs only while the pager is attached.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.function.Supplier;

/**
 * Shows one page at a time; a horizontal fling moves to the next or previous page. With auto
 * scroll the pages advance every few seconds, and with looping the last page wraps to the first.
 */
public class CarouselPager extends FrameLayout {
    private static final long AUTO_SCROLL_DELAY_MS = 5000;

    private final ArrayList<View> pages;
    private final boolean autoScroll;
    private final boolean loop;
    private final GestureDetector gestureDetector;
    /**
     * Index of the visible page; it starts at 0, the page the constructor makes visible.
     */
    private int currentPage;
    private PageIndicator pageIndicator;
    private CarouselFieldView.OnPositionChangedListener positionChangedListener;
    private CarouselFieldView.OnScrollListener scrollListener;
    private OnPageSwitchedListener pageSwitchedListener;

    /**
     * Moves one page forward and posts itself again. On the last page without looping, it returns
     * without posting again, which stops auto scroll: with three pages it shows 1, then 2, then
     * stops. With looping, page 2 wraps to 0.
     */
    private final Runnable autoAdvance = new Runnable() {
        @Override
        public void run() {
            int next = currentPage + 1;
            if (next >= pages.size()) {
                if (!loop) return;
                next = 0;
            }
            setCurrentPage(next);
            postDelayed(this, AUTO_SCROLL_DELAY_MS);
        }
    };

    public CarouselPager(Context context, boolean autoScroll, boolean loop, Supplier<ArrayList<View>> pageBuilder) {
        super(context);
        this.autoScroll = autoScroll;
        this.loop = loop;
        // The supplier builds the page list once; the pager keeps that list and adds each page as
        // a child.
        pages = pageBuilder.get();
        for (int i = 0; i < pages.size(); i++) {
            // Only the first page starts visible.
            pages.get(i).setVisibility(i == 0 ? VISIBLE : GONE);
            addView(pages.get(i));
        }
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true on down lets the detector receive the rest of the gesture, which
                // fling detection needs.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scrollListener != null) scrollListener.onScroll();
                // Scrolls are reported to the listener but not consumed.
                return false;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings that are more vertical than horizontal are not handled here.
                if (Math.abs(velocityX) <= Math.abs(velocityY)) return false;
                // A leftward fling (negative velocityX) goes to the next page and a rightward one
                // to the previous page. setCurrentPage ignores moves past either end, so flings do
                // not wrap even when loop is set.
                setCurrentPage(currentPage + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public void setPageIndicator(PageIndicator pageIndicator) {
        this.pageIndicator = pageIndicator;
        // The indicator is synced at once, so it matches a page that was set before the indicator
        // arrived.
        pageIndicator.setCurrentPage(currentPage);
    }

    /** Pages outside the pager's range are ignored. */
    public void setCurrentPage(int page) {
        // Out-of-range pages and the current page return early, so listeners fire only on a real
        // change.
        if (page < 0 || page >= pages.size() || page == currentPage) return;
        pages.get(currentPage).setVisibility(GONE);
        pages.get(page).setVisibility(VISIBLE);
        currentPage = page;
        if (pageIndicator != null) pageIndicator.setCurrentPage(page);
        if (positionChangedListener != null) {
            // Both position callbacks fire together because the switch is immediate, with no
            // animation between them.
            positionChangedListener.onPositionChanged(page);
            positionChangedListener.onPositionSettled();
        }
        if (pageSwitchedListener != null) pageSwitchedListener.onPageSwitched(page);
    }

    public void setOnPositionChangedListener(CarouselFieldView.OnPositionChangedListener listener) {
        this.positionChangedListener = listener;
    }

    public void setOnScrollListener(CarouselFieldView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setPageSwitchedListener(OnPageSwitchedListener listener) {
        this.pageSwitchedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event, and the default handling runs only when the detector does
        // not consume the event.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A single page gets no timer, since there is no other page to advance to.
        if (autoScroll && pages.size() > 1) postDelayed(autoAdvance, AUTO_SCROLL_DELAY_MS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removed before detaching so the runnable stops posting itself for a pager that is no
        // longer attached.
        removeCallbacks(autoAdvance);
        super.onDetachedFromWindow();
    }

    public interface OnPageSwitchedListener {
        void onPageSwitched(int page);
    }
}
