/*
 * New-version prompt. Each constructor inflates the update layout at full window width, wires the
 * cancel and confirm buttons, and fills in the title, version and release notes from the APK info
 * held by UpdateUtil. Markwon renders the release notes into the detail view as Markdown with
 * inline HTML and images loaded by Glide. Both buttons dismiss the dialog before calling the
 * matching OnUpdateActionListener method.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.solrotra.commonlibrary.R;
import com.solrotra.commonlibrary.domain.ApkInfo;
import com.solrotra.commonlibrary.util.UpdateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;

import io.noties.markwon.Markwon;
import io.noties.markwon.html.HtmlPlugin;
import io.noties.markwon.image.AsyncDrawable;
import io.noties.markwon.image.glide.GlideImagesPlugin;

/**
 * 更新版本
 */
public class UpdateDialog extends Dialog {

    public Context context;
    public TextView titleView;
    public TextView detailView;
    public TextView versionView;
    public TextView cancelView;
    public TextView sureView;

    /**
     * 构造函数
     *
     * @param context Context
     */
    public UpdateDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        initWindow();
    }

    /**
     * 构造函数
     *
     * @param context Context
     * @param theme   样式ID
     */
    public UpdateDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initWindow();
    }

    /**
     * 构造函数
     *
     * @param context    Context
     * @param cancelable 是否可取消
     * @param listener   OnCancelListener
     */
    public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener listener) {
        super(context, cancelable, listener);
        this.context = context;
        initWindow();
    }

    private void initWindow() {
        // The content has to be set before initViews, whose findViewById calls search this layout.
        this.setContentView(R.layout.dialog_app_update);
        WindowManager.LayoutParams layoutParams = this.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(layoutParams);
        initViews();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        titleView = findViewById(R.id.textTitle);
        versionView = findViewById(R.id.tvVersion);
        detailView = this.findViewById(R.id.textMsg);
        cancelView = this.findViewById(R.id.btnCancel);
        sureView = this.findViewById(R.id.btnSure);

        cancelView.setOnClickListener(view -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onCancelClick();
            }
        });
        sureView.setOnClickListener(view -> {
            dismiss();
            if (clickListener != null) {
                clickListener.onConfirmClick();
            }
        });
        // Without APK info the method returns early. The layout's own texts remain, and
        // setCanceledOnTouchOutside(false) is skipped, so outside touches follow the dialog's
        // default.
        ApkInfo apkInfo = UpdateUtil.Companion.getMApkInfo();
        if (apkInfo == null) {
            return;
        } else {
            titleView.setText("发现新版本");
            // A version name of "2.0.1" displays as "v2.0.1".
            versionView.setText("v" + apkInfo.getVersionName());
            showUpdateDetail(apkInfo.getUpdateDetail());
        }
        setCanceledOnTouchOutside(false);
    }

    private void showUpdateDetail(String updateDetail) {
        // Builds a new Markwon per call with HTML support and three Glide image plugins. The last
        // plugin's store loads each image from its destination URL and clears the Glide target
        // when Markwon cancels the load. setMarkdown then parses the notes and puts the result
        // into detailView.
        Markwon.builder(context).usePlugin(HtmlPlugin.create()).usePlugin(GlideImagesPlugin.create(context)).usePlugin(GlideImagesPlugin.create(Glide.with(context))).usePlugin(GlideImagesPlugin.create(new GlideImagesPlugin.GlideStore() {

            @Override
            @NonNull
            public RequestBuilder<Drawable> load(@NonNull AsyncDrawable urlDrawable) {
                return Glide.with(context).load(urlDrawable.getDestination());
            }

            @Override
            public void cancel(@NonNull Target<?> target) {
                Glide.with(context).clear(target);
            }
        })).build().setMarkdown(detailView, updateDetail);
    }

    // ================================================================================
    // 点击事件
    // ================================================================================

    public OnUpdateActionListener clickListener;

    /**
     * 按钮点击事件接口
     */
    public interface OnUpdateActionListener {
        void onCancelClick();

        void onConfirmClick();
    }

    /**
     * 设置点击事件监听器
     *
     * @param listener OnUpdateActionListener
     */
    public void setOnClickListener(OnUpdateActionListener listener) {
        // Replaces any earlier listener. With null, both buttons only dismiss the dialog.
        this.clickListener = listener;
    }
}
