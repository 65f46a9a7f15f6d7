/*
 * Shows a full-screen drop-down popup that lists items in a ListView; tapping a row passes that
 * item to onItemSelected and closes the popup. Subclasses supply the row label, the selection
 * handler and the dismiss handler. Each call to show builds a new SuperPopupWindow and stores it
 * in popupWindow, which the overlay tap, the menu key and every row click use to dismiss it. Any
 * dismissal then runs onDismissed through the dismiss listener.
 */
package app.ui.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;
import com.solrotra.commonlibrary.widget.SuperPopupWindow;

import java.util.List;

public abstract class SpinnerPopup<T> {
    /**
     * Null until show first runs, then replaced on every later call.
     */
    public SuperPopupWindow popupWindow;

    public void show(Activity activity, View parent, List<T> items) {
        View menuView = activity.getLayoutInflater().inflate(R.layout.layout_spinner_popup_window, null);
        ListView listView = menuView.findViewById(R.id.list_action);
        // A tap on the alpha_layout view closes the popup.
        View alphaLayout = menuView.findViewById(R.id.alpha_layout);
        alphaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissIfShowing();
            }
        });
        SpinnerAdapter adapter = new SpinnerAdapter(items);
        listView.setAdapter(adapter);
        // Sized MATCH_PARENT both ways and created focusable, so the popup can receive the key
        // events handled below.
        popupWindow = new SuperPopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        // The popup is given a non-null, empty background so that outside touches and dismissal
        // behave as expected on older Android versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable(activity.getResources(), (Bitmap) null));

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                onDismissed();
            }
        });
        // The content view must be focusable in touch mode to receive the menu-key events checked
        // by the listener below.
        popupWindow.getContentView().setFocusableInTouchMode(true);
        popupWindow.getContentView().setFocusable(true);
        popupWindow.getContentView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the first ACTION_DOWN of the menu key dismisses; repeats and other keys
                // return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_MENU && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismissIfShowing();
                    return true;
                }
                return false;
            }
        });
        popupWindow.showAsDropDown(parent);
    }


    /**
     * Does nothing when show has not run yet or the popup is already closed.
     */
    private void dismissIfShowing() {
        PopupWindow window = popupWindow;
        if (window != null && window.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public abstract void onDismissed();

    public abstract void onItemSelected(T item);

    public abstract String toLabel(T item);

    public class SpinnerAdapter extends BaseAdapter {
        public List<T> items;

        public SpinnerAdapter(List<T> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // The constructor keeps the caller's list by reference, so the count is that list's
            // current size.
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return this.items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, so ids follow positions rather than items.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            T item = this.items.get(i);
            LayoutInflater factory = LayoutInflater.from(viewGroup.getContext());
            // Inflates a fresh row on each call instead of using the passed-in view, and binds a
            // click listener to that row's item.
            final View actionView = factory.inflate(R.layout.item_spinner_popup_window, null);
            final TextView textview = actionView.findViewById(R.id.text_item_actionsheet);
            textview.setText(toLabel(item));
            View v = actionView.findViewById(R.id.item);
            v.setOnClickListener(new ItemClickListener(item));
            return actionView;
        }

        public class ItemClickListener implements View.OnClickListener {

            public T item;

            public ItemClickListener(T item) {
                this.item = item;
            }

            @Override
            public void onClick(View view) {
                // The item handler runs first while the popup is still showing; dismissing
                // afterwards triggers onDismissed.
                onItemSelected(item);
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        }
    }
}
