/*
 * Download progress dialog. Each constructor inflates the progress layout at full window width,
 * finds the message, version, cancel and NumberProgressBar views, and fills in the version from
 * the APK info UpdateUtil holds at that moment. Callers drive the bar with setMax and setProgress.
 * Pressing cancel dismisses the dialog and then calls the OnProgressCancelListener. The APK info
 * is read once, so info that becomes available after construction is not shown.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.solrotra.commonlibrary.R;
import com.solrotra.commonlibrary.domain.ApkInfo;
import com.solrotra.commonlibrary.util.UpdateUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;

/**
 * 下载进度框
 */
public class ProgressDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public TextView versionView = null;
    public TextView messageView = null;
    public TextView cancelView = null;
    public NumberProgressBar progressBar;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public ProgressDialog(Context context) {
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
    public ProgressDialog(Context context, int theme) {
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
    public ProgressDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        this.context = context;
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        this.setContentView(R.layout.dialog_progress);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        messageView = this.findViewById(R.id.tv_message);
        versionView = findViewById(R.id.tvVersion);
        cancelView = findViewById(R.id.btnCancel);
        progressBar = findViewById(R.id.progressBar);
        cancelView.setOnClickListener(this);
        // Without APK info the version keeps the layout's own text. Otherwise it shows "v" plus
        // the version name, so "1.2.0" becomes "v1.2.0".
        ApkInfo apkInfo = UpdateUtil.Companion.getMApkInfo();
        if (apkInfo == null) {
            return;
        } else {
            versionView.setText("v" + apkInfo.getVersionName());
        }
    }

    /**
     * Gives callers the bar itself for styling or reading the current values.
     */
    public NumberProgressBar getProgressBar() {
        return progressBar;
    }

    /**
     * Measured against the total set by setMax; with a max of 200, progress 50 fills a quarter of
     * the bar.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /**
     * 设置消息内容
     *
     * @param message 消息内容
     * @return this ProgressDialog
     */
    public ProgressDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * 设置消息内容
     *
     * @param message 消息内容
     * @return this ProgressDialog
     */
    public ProgressDialog setMessage(Spanned message) {
        messageView.setText(message);
        return this;
    }

    /**
     * 设置按钮文字
     * @param text
     */
    public void setButtonText(CharSequence text) {
        if (cancelView != null) {
            cancelView.setText(text);
        }
    }
    /**
     * 设置按钮背景颜色
     * @param textColor
     */
    public void setButtonColor(int textColor) {
        // Sets the cancel view's background colour despite the parameter name; the text colour is
        // untouched.
        if (cancelView != null) {
            cancelView.setBackgroundColor(textColor);
        }
    }


    @Override
    public void onClick(View v) {
        // Dismisses before notifying, so the listener sees a closing dialog. With no listener,
        // cancel only closes it.
        dismiss();
        if (clickListener != null) {
            clickListener.onClick();
        }
    }

    // ================================================================================
    // 跟新下载点击事件
    // ================================================================================

    public OnProgressCancelListener clickListener;

    /**
     * 取消按钮点击事件接口
     */
    public interface OnProgressCancelListener {
        void onClick();
    }

    /**
     * 设置点击事件监听器
     * @param listener OnProgressCancelListener
     */
    public void setOnClickListener(OnProgressCancelListener listener) {
        this.clickListener = listener;
    }

    /**
     * Call before the progress updates so that they are measured against the right total.
     */
    public void setMax(int total) {
        progressBar.setMax(total);
    }
}
