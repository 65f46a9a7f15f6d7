/*
 * Callback contract for a typed picker: an item's label, its selection and its clearing.
 */
package app.ui.widget;

public interface SpinnerListener<T>{
     String toLabel(T item);
     void onItemSelected(T item);

    void onItemCleared(T item);
}
