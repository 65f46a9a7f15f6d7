/*
 * Builder-assembled alert with a title, an optional title icon, positive and negative buttons, and
 * a body that is HTML text, a Spanned, or a custom view. The Builder only records values. build()
 * inflates the tips layout, fills or hides each part, and wires button listeners that receive the
 * dialog plus BUTTON_POSITIVE or BUTTON_NEGATIVE. The buttons never dismiss by themselves, so a
 * listener has to call dismiss. Each build() creates a new dialog from the builder's current
 * state.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;

/**
 * 提示对话框
 *
 */
public class NormalDialog extends Dialog {

    /**
     * 构造函数
     *
     * @param context Context
     */
    public NormalDialog(Context context) {
        super(context);
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param theme   样式ID
     */
    public NormalDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class Builder {
        public Context  context;
        public String   message;
        public String   title;
        /**
         * Boxed, and build() unboxes it, so passing null to setShowTitleIcon makes build throw
         * NullPointerException.
         */
        public Boolean  showTitleIcon;
        public String   positiveText;
        public String   negativeText;
        /**
         * Shown only when message is null.
         */
        public Spanned spannedMessage;
        /**
         * Used only when both message and spannedMessage are null; it replaces everything inside
         * the content container.
         */
        public View        customView;

        public DialogInterface.OnClickListener positiveListener;
        public DialogInterface.OnClickListener negativeListener;

        /**
         * -1 means keep the layout's colour. Opaque white is the int -1 (0xFFFFFFFF), so passing
         * white also keeps the layout's colour.
         */
        public int mNegativeBgColor;
        public int mPositiveBgColor;
        public int mNegativeTextColor;
        public int mPositiveTextColor;

        /**
         * Defaults to true, so a tap outside closes the dialog unless
         * setCanceledOnTouchOutside(false) is called.
         */
        public boolean canceledOnTouchOutside = true;

        public Builder(Context context) {
            this.showTitleIcon = false;
            this.mNegativeBgColor = -1;
            this.mPositiveBgColor = -1;
            this.mNegativeTextColor = -1;
            this.mPositiveTextColor = -1;
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Returns void, like the colour and outside-touch setters, so it cannot sit in a chain of
         * calls.
         */
        public void setSpannedMessage(Spanned spannedMessage) {
            this.spannedMessage = spannedMessage;
    }

        public Builder setTitle(int title) {
            // getString drops any styling of the resource, so a styled string is read as plain text.
            this.title = context.getString(title);
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        /**
         * The text goes through Html.fromHtml in build, so HTML tags in it are rendered; negative
         * button text is shown as written.
         */
        public Builder setPositiveButton(int text, DialogInterface.OnClickListener listener) {
            this.positiveText = context.getString(text);
            this.positiveListener = listener;
            return this;
        }

        public Builder setShowTitleIcon(Boolean showTitleIcon) {
            this.showTitleIcon = showTitleIcon;
            return this;
        }

        public Builder setCustomView(View customView) {
        this.customView = customView;
        return this;
    }

        public Builder setNegativeButton(int text, DialogInterface.OnClickListener listener) {
            this.negativeText = context.getString(text);
            this.negativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public void setPositiveBgColor(int positiveColor) {
            this.mPositiveBgColor = positiveColor;
        }

        public void setNegativeBgColor(int negativeColor) {
            this.mNegativeBgColor = negativeColor;
        }

        public void setPositiveTextColor(int positiveTextColor) {
            this.mPositiveTextColor = positiveTextColor;
        }

        public void setNegativeTextColor(int negativeTextColor) {
            this.mNegativeTextColor = negativeTextColor;
        }

        public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

        public NormalDialog build() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final NormalDialog dialog = new NormalDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_tips, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            // Unboxes showTitleIcon. The icon's visibility does not depend on the title, so the
            // icon can show while the title is hidden.
            layout.findViewById(R.id.imgTitle).setVisibility(showTitleIcon ? View.VISIBLE : View.GONE);
            // set the confirm button
            if (positiveText != null) {
                ((TextView) layout.findViewById(R.id.positiveButton))
                        .setText(Html.fromHtml(positiveText));
                // With text but no listener, the button is visible but clicking it does nothing.
                if (positiveListener != null) {
                    layout.findViewById(R.id.positiveButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes DialogInterface.BUTTON_POSITIVE (-1) so that one listener can
                            // serve both buttons; the negative path passes BUTTON_NEGATIVE (-2).
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                    });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                layout.findViewById(R.id.positiveButton).setVisibility(
                        View.GONE);
                // The divider between the buttons is hidden whenever either button is missing, so
                // it shows only when both are present.
                layout.findViewById(R.id.line).setVisibility(
                        View.GONE);
            }
            // Colours apply only when the button has text, since a button without text is already
            // GONE.
            if (positiveText != null && mPositiveBgColor != -1) {
                layout.findViewById(R.id.positiveButton).setBackgroundColor(mPositiveBgColor);
            }
            if (positiveText != null && mPositiveTextColor != -1) {
                System.out.println(mPositiveTextColor + " = mPositiveTextColor");
                ((TextView) layout.findViewById(R.id.positiveButton)).setTextColor(mPositiveTextColor);
            }
            if (negativeText != null) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setText(negativeText);
                if (negativeListener != null) {
                    layout.findViewById(R.id.negativeButton).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                layout.findViewById(R.id.negativeButton).setVisibility(
                        View.GONE);
                layout.findViewById(R.id.line).setVisibility(
                        View.GONE);
            }
            if (negativeText != null && mNegativeBgColor != -1) {
                layout.findViewById(R.id.negativeButton).setBackgroundColor(mNegativeBgColor);
            }
            if (negativeText != null && mNegativeTextColor != -1) {
                ((TextView) layout.findViewById(R.id.negativeButton))
                        .setTextColor(mNegativeTextColor);
            }
            // set the content message
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(Html.fromHtml(message));
            } else if (spannedMessage != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(spannedMessage);
            }
              else if(customView != null){
            ((LinearLayout) layout.findViewById(R.id.content))
                    .removeAllViews();
            ((LinearLayout) layout.findViewById(R.id.content)).addView(customView,
                    new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }   
            // Checked after the title text was set. A null or empty title hides the title view.
            if (TextUtils.isEmpty(title)) {
                layout.findViewById(R.id.title).setVisibility(View.GONE);
            }
            dialog.setContentView(layout);
            // Applied last, to the finished dialog; build() does not set cancelability, so the
            // back key follows the Dialog default.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return dialog;
        }
    }
}
