package app.log;

import android.util.Log;

/**
 * Debug log lines; logEvent writes an event and its key/value pairs as "event: k1=v1, k2=v2".
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * kv holds keys and values in turn; a key without a value is printed as "key=null".
     */
    public static void logEvent(String tag, String event, Object... kv) {
        // kv is read in steps of two. An odd count leaves the last key unpaired, e.g. logEvent(t,
        // "open", "id", 3, "x") gives "open: id=3, x=null". An empty kv logs just the event.
        StringBuilder builder = new StringBuilder(event);
        for (int i = 0; i < kv.length; i += 2) {
            builder.append(i == 0 ? ": " : ", ");
            builder.append(kv[i]).append("=").append(i + 1 < kv.length ? kv[i + 1] : null);
        }
        log(tag, builder.toString());
    }
}
