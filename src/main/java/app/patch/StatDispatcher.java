/*
 * Forwards stats to a single static listener; setting another replaces it, and dispatch does
 * nothing without one.
 */
package app.patch;

public class StatDispatcher {

    public static StatCallback listener;

    public static void setListener(StatCallback listener) {
        StatDispatcher.listener = listener;
    }

    public static void dispatch(PatchStat stat) {
        if (listener != null) {
            listener.onStat(stat);
        }
    }
}
