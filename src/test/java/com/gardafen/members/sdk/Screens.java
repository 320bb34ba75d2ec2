package com.gardafen.members.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The UI tests' shared steps: start MainActivity on a screen, find its views, read what it opened. */
public final class Screens {

    /** MainActivity with this extra (EXTRA_SCREEN_JSON or EXTRA_SCREEN_FILE), not created yet. */
    public static ActivityController<MainActivity> build(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    /** MainActivity set up on this screen JSON. */
    public static MainActivity start(String json) {
        return build(MainActivity.EXTRA_SCREEN_JSON, json).setup().get();
    }

    /** Every view of this type in root's tree, root first, in order. */
    public static <T extends View> List<T> find(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }

    /** The url of the next activity started: an ACTION_VIEW intent. */
    public static String nextUrl(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        return next.getDataString();
    }

    /** Runs the main looper's tasks due within ms from now. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
