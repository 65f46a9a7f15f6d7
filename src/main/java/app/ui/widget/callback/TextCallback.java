/*
 * Single-method callback that delivers a string result.
 */
package app.ui.widget.callback;

public interface TextCallback {
    void onResult(String result);
}
