/*
 * Forwards each completed text change to an optional callback and records how many characters the
 * latest change replaced.
 */
package app.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EditTextWatcher implements TextWatcher {

    public EditText editText;
    public TextChangeCallback changeListener;
    /**
     * Set in onTextChanged to the length of the replaced text; typing one character gives 0,
     * deleting one gives 1.
     */
    public int lastBefore = 0;

    public EditTextWatcher(EditText editText) {
        this.editText = editText;
    }


    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        lastBefore = before;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // With no callback set, changes are simply ignored.
        if (this.changeListener != null)
            this.changeListener.onChanged();
    }

    public interface TextChangeCallback {
        void onChanged();
    }

    public void setChangeListener(TextChangeCallback changeListener) {
        this.changeListener = changeListener;
    }
}
