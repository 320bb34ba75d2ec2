package screens;

import android.util.Log;

import com.gardafen.members.sdk.MainActivity;
import com.gardafen.members.sdk.data.FormField;

import analytics.EventType;
import helpers.EventParams;

/**
 * Runs a screen's actions for the views of MainActivity.
 */
public abstract class ScreenController {
    public final MainActivity mainAct;

    protected ScreenController(MainActivity mainAct) {
        this.mainAct = mainAct;
    }

    /** Does what the action names; field is the field tapped, or null. */
    public abstract void performAction(FormField.Action action, FormField field);

    public void trackEvent(EventType type, EventParams params) {
        Log.i("ScreenController", "event " + type + " " + params);
    }
}
