package uikit;

import android.util.Log;

/** Info log, tagged with the caller's class. */
public final class AppLog {
    private AppLog() {
    }

    public static void info(Object caller, String message) {
        Log.i(caller.getClass().getSimpleName(), message);
    }
}
