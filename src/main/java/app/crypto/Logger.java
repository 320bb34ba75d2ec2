package app.crypto;

import android.util.Log;

/** Error log, tagged with the caller's class. */
public final class Logger {
    private Logger() {
    }

    public static void error(Object caller, String message) {
        Log.e(caller.getClass().getSimpleName(), message);
    }
}
