package com.gardafen.members.sdk;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        MainActivity activity = Screens.build(MainActivity.EXTRA_SCREEN_FILE, path).setup().get();
        System.out.println("Screen: " + activity.getTitle());
        ViewGroup container = activity.controller.container;
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            StringBuilder texts = new StringBuilder();
            for (TextView text : Screens.find(child, TextView.class)) {
                if (text.isShown() && text.getText().length() > 0) {
                    texts.append(" [").append(text.getText().toString().replace("\n", " / ")).append("]");
                }
            }
            if (texts.length() > 0) {
                System.out.println(child.getClass().getSimpleName() + ":" + texts);
            }
        }
    }
}
