/*
 * Two-choice dialog that asks whether to drop an update. Each constructor inflates the layout and
 * wires both text views; each one dismisses the dialog and then calls the matching
 * OnUpdateChoiceListener method. Unlike the other update dialogs, its window width is left to the
 * theme and layout.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;

/**
 * 取消更新选择框
 */
public class UpdateCancelDialog extends Dialog {

    public Context context;
    public TextView refuseView;
    public TextView updateView;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public UpdateCancelDialog(Context context) {
        // Uses Dialog's default theme, not the library's R.style.Dialog.
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param theme   样式ID
     */
    public UpdateCancelDialog(Context context, int theme) {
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
    public UpdateCancelDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        this.context = context;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        this.setContentView(R.layout.dialog_cancel_update);
        refuseView = this.findViewById(R.id.tvRefuse);
        updateView = this.findViewById(R.id.tvUpdate);
        // Refusing maps to onCancelClick. The listener field is read at click time, so it may be
        // set after construction.
        refuseView.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onCancelClick();
            }
        });
        // Accepting maps to onConfirmClick, again after the dialog is dismissed.
        updateView.setOnClickListener(v -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onConfirmClick();
            }
        });
    }

    // ================================================================================
    // 点击事件
    // ================================================================================

    public OnUpdateChoiceListener clickListener;

    /**
     * 按钮点击事件接口
     */
    public interface OnUpdateChoiceListener {
        void onCancelClick();

        void onConfirmClick();
    }

    /**
     * 设置点击事件监听器
     *
     * @param listener OnUpdateChoiceListener
     */
    public void setOnClickListener(OnUpdateChoiceListener listener) {
        this.clickListener = listener;
    }
}
