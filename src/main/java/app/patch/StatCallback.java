/*
 * Receives each PatchStat that StatDispatcher forwards to it.
 */
package app.patch;

public interface StatCallback {
    void onStat(PatchStat stat);
}
