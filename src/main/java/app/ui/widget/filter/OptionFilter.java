/*
 * Three per-row boolean checks, each taking an int row index.
 */
package app.ui.widget.filter;

public interface OptionFilter {
    boolean accepts(int row);

    boolean allowsSelection(int row);

    boolean allowsEditing(int row);
}
