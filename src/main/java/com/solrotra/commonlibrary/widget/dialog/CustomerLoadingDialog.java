/*
 * Builds a loading dialog from a layout that has an optional tip text. By default the Builder
 * shows the message and makes the dialog neither cancelable nor closed by touches outside. Each
 * build() call inflates a new view and returns a new dialog, so one builder can produce several
 * dialogs with the same settings.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;

public class CustomerLoadingDialog extends Dialog {

    public CustomerLoadingDialog(Context context) {
        super(context);
    }

    public CustomerLoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        public Context context;
        public String message;
        public boolean showMessage = true;
        public boolean cancelable = false;
        public boolean canceledOnTouchOutside = false;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setShowMessage(boolean showMessage) {
            this.showMessage = showMessage;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public CustomerLoadingDialog build() {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_customer_loading, null);
            // Uses IosDialogStyle rather than the default theme that the public constructors would
            // give.
            CustomerLoadingDialog dialog = new CustomerLoadingDialog(context, R.style.IosDialogStyle);
            TextView tipTextView = view.findViewById(R.id.tipTextView);

            // If showMessage is true but no message was set, the tip is set to null text and stays
            // visible but empty. false removes it from layout with GONE.
            if (showMessage) {
                tipTextView.setText(message);
            } else {
                tipTextView.setVisibility(View.GONE);
            }

            dialog.setContentView(view);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            return dialog;
        }
    }
}
