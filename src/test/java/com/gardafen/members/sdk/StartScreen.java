package com.gardafen.members.sdk;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: runs MainActivity with the screen JSON file given as -Dscreen=path and prints
 * each view the screen shows, with its visible texts. Skipped when -Dscreen is not given.
 *
 *     mvn -B -ntp test -Dtest=StartScreen -Dscreen=src/test/resources/screens/example.json
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreen {

    @Test
    public void start() {
        String path = System.getProperty("screen");
        Assume.assumeTrue("no -Dscreen=path given", path != null && !path.isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_SCREEN_FILE, path);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        System.out.println("Screen: " + activity.getTitle());
        ViewGroup container = activity.controller.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            collectTexts(child, texts);
            if (texts.length() > 0) {
                System.out.println(child.getClass().getSimpleName() + ":" + texts);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText().toString().replace("\n", " / ")).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
