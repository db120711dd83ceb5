package core.base.helpers;

import android.util.Log;

public class Logger {
    private static boolean enabled;

    public static void init() {
        enabled = true;
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String message) {
        Log.e("Logger", String.valueOf(message));
    }
}
