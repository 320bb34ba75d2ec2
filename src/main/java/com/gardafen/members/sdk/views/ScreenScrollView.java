/*
 * A ScrollView that keeps a list of ScrollListener objects and calls each one's onScroll from
 * onScrollChanged, after the ScrollView's own handling. A listener added twice is called twice,
 * and remove takes out one entry at a time.
 */
package com.gardafen.members.sdk.views;

import android.content.Context;
import android.widget.ScrollView;

import java.util.ArrayList;

/** The screen's scroll view; tells its listeners on every scroll. */
public class ScreenScrollView extends ScrollView {
    private final ArrayList<ScrollListener> scrollListeners = new ArrayList<>();

    public ScreenScrollView(Context context) {
        super(context);
    }

    public void addScrollListener(ScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void removeScrollListener(ScrollListener listener) {
        scrollListeners.remove(listener);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The loop runs over a copy, so a listener can add or remove listeners inside onScroll
        // without a ConcurrentModificationException.
        for (ScrollListener listener : new ArrayList<>(scrollListeners)) {
            listener.onScroll();
        }
    }
}
