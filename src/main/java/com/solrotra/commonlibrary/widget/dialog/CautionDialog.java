/*
 * One-button message dialog. Each constructor inflates the caution layout at once and stretches
 * the window to full width, so setMessage and the button setters work before show(). Pressing the
 * button dismisses the dialog and then calls the registered OnCautionClickListener, if any.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;

/**
 * 提示对话框
 *
 */
public class CautionDialog extends Dialog implements View.OnClickListener {


    public Context context;
    public TextView messageView = null;
    public Button positiveButton = null;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public CautionDialog(Context context) {
        // Uses the library's R.style.Dialog theme; the other constructors take the theme from the
        // caller or from Dialog itself.
        super(context, R.style.Dialog);
        this.context = context;
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param theme   样式ID
     */
    public CautionDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context    Context
     * @param cancelable 是否可取消
     * @param listener   OnCancelListener
     */
    public CautionDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        this.context = context;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        this.setContentView(R.layout.dialog_caution);
        // Sets only the width to MATCH_PARENT; the height keeps the value from the theme and
        // layout.
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        messageView = this.findViewById(R.id.tv_message);
        positiveButton = findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(this);
    }

    /**
     * 设置消息内容
     * @param message
     * @return this CautionDialog
     */
    public CautionDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * 设置消息内容
     * @param message
     * @return this CautionDialog
     */
    public CautionDialog setMessage(Spanned message) {
        messageView.setText(message);
        return this;
    }

    /**
     * 设置按钮文字
     * @param text
     */
    public void setButtonText(CharSequence text) {
        if (positiveButton != null) {
            positiveButton.setText(text);
        }
    }
    /**
     * 设置按钮背景颜色
     * @param textColor
     */
    public void setButtonColor(int textColor) {
        if (positiveButton != null) {
            // Sets the button's background colour despite the parameter name; the text colour is
            // left unchanged.
            positiveButton.setBackgroundColor(textColor);
        }
    }


    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener runs with the dialog already closing. With
        // no listener, the button only closes the dialog.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    // ================================================================================
    // 点击事件
    // ================================================================================

    public OnCautionClickListener clickListener;

    /**
     * 按钮点击事件接口
     */
    public interface OnCautionClickListener {
        /**
         * Called with no arguments; it receives neither the dialog nor the clicked view.
         */
        void onClick();
    }

    /**
     * 设置点击事件监听器
     * @param listener OnCautionClickListener
     */
    public void setOnClickListener(OnCautionClickListener listener) {
        // Replaces any earlier listener, and null leaves the button only dismissing. The field is
        // read at click time, so it can be set after show().
        this.clickListener = listener;
    }
}
