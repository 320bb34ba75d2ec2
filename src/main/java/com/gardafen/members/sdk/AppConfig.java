package com.gardafen.members.sdk;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import java.util.Locale;

import app.db.BoolResources;

/**
 * App-wide settings. MainActivity sets density and uiScale from the display when it starts.
 */
public final class AppConfig {
    public static float density = 1f;
    /** Multiplies dp sizes (paddings) into pixels. */
    public static float uiScale = 1f;
    public static boolean DEBUG_ENABLED = false;
    /** Rows get "_ListRow_" content descriptions for automation when on. */
    public static boolean accessibilityEnabled = false;
    public static boolean announcementsEnabled = true;
    public static boolean suppressEvents = false;
    public static Localizer localizer = new Localizer();

    private AppConfig() {
    }

    public static boolean isTablet() {
        return MainActivity.instance != null && MainActivity.instance.getResources().getBoolean(BoolResources.isTablet);
    }

    /** A screen reader (touch exploration) is on. */
    public static boolean isTalkBackOn() {
        AccessibilityManager manager = accessibilityManager();
        return manager != null && manager.isTouchExplorationEnabled();
    }

    /** Any accessibility service is on. */
    public static boolean isAccessibilityOn() {
        AccessibilityManager manager = accessibilityManager();
        return manager != null && manager.isEnabled();
    }

    private static AccessibilityManager accessibilityManager() {
        if (MainActivity.instance == null) return null;
        return (AccessibilityManager) MainActivity.instance.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * Texts shown to the member. The app ships its texts in one language, so translate returns
     * them as given.
     */
    public static class Localizer {
        public String localePrefix = "";

        public static String localize(String text) {
            return localizer.translate(text);
        }

        public String translate(String text) {
            return text;
        }

        public String format(String format, Object... args) {
            return String.format(Locale.getDefault(), translate(format), args);
        }

        public String getLocalePrefix() {
            return localePrefix;
        }
    }
}
