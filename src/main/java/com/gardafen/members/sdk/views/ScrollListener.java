package com.gardafen.members.sdk.views;

/** Told whenever a ScreenScrollView scrolls. */
public interface ScrollListener {
    void onScroll();
}
