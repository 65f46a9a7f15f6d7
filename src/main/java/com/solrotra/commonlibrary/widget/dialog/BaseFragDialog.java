/*
 * Shows a dialog fragment whose content is either an inflated layout id or a supplied View, with
 * texts, click listeners and image URLs registered beforehand in arrays keyed by view id. The
 * setters only record entries. No view is touched until onCreateView resolves the content.
 * bindViews then applies the window attributes, calls the onContentBound hook, sets cancelability
 * and animation, and finally applies the recorded texts, listeners and Glide image loads in that
 * order. Click listeners are wrapped so that they receive this dialog and fire only while
 * dimBehind is false.
 */
package com.solrotra.commonlibrary.widget.dialog;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import app.ui.widget.dialog.DialogBuilder;

import java.util.Objects;

/**
 * 通用的对话框
 */
@SuppressLint("ValidFragment")
public class BaseFragDialog extends DialogFragment {

    /**
     * Captured in onCreateView and null before that, so setFullWidth, setDimAmount and
     * setDimBehind do nothing if called earlier.
     */
    public Window window;
    /**
     * Either the inflated layout or the View passed in; nulled in onDestroy.
     */
    public View contentView;
    /**
     * Either a layout resource id (Integer) or a ready-made View; null only in a dialog the system
     * rebuilt, which onCreateView closes. onCreateView rejects any other type.
     */
    public Object    layoutSource;
    /**
     * Keyed by view id, and put replaces an earlier entry for the same id, so the last
     * registration wins. Nulled in onDestroy, after which setClickListener throws
     * NullPointerException.
     */
    public SparseArray<OnDialogClickListener> clickListeners;
    /**
     * Applied only to views that are AppCompatTextView or AppCompatButton. Nulled in onDestroy
     * like clickListeners, so a later setText throws NullPointerException.
     */
    public SparseArray<String> texts;
    /**
     * Each id must name an ImageView in the content, or the assignment in bindViews throws
     * ClassCastException.
     */
    public SparseArray<String> imageUrls;
    /**
     * Written to the window's alpha attribute, where 0 is fully transparent and 1 is opaque.
     */
    public float alpha;
    /**
     * Only ClickDelegate reads this; it does not set the window's dim flag, which setDimBehind
     * changes separately.
     */
    public boolean dimBehind;
    public boolean cancelable;
    public int     windowAnimations;
    public int     gravity;

    /**
     * One handler shared by every instance and bound to the looper of the thread that initialised
     * the class; runDelayed posts to it.
     */
    public static final Handler handler = new Handler();

    /**
     * @param layoutSource     布局资源或{@link View}
     * @param alpha            窗口透明度 [0.0, 1.0]
     * @param dimBehind        为 true 时不分发点击事件
     * @param cancelable       是否可取消
     * @param windowAnimations 窗口动画
     * @param gravity          窗口位置
     */
    public BaseFragDialog(Object layoutSource, float alpha, boolean dimBehind, boolean cancelable, int windowAnimations, int gravity) {
        this.layoutSource = layoutSource;
        this.alpha = alpha;
        this.dimBehind = dimBehind;
        this.cancelable = cancelable;
        this.windowAnimations = windowAnimations;
        this.gravity = gravity;
        // Created per instance, so a dialog built by the system through the no-arg constructor
        // starts with empty arrays.
        this.clickListeners = new SparseArray<>();
        this.texts = new SparseArray<>();
        this.imageUrls = new SparseArray<>();
    }

    /**
     * 系统重建（旋转、进程恢复）时使用；布局、文本和监听器不会保存，重建的对话框在 onCreateView 中关闭
     */
    public BaseFragDialog() {
        // The null layoutSource is what makes onCreateView dismiss a system-rebuilt dialog instead
        // of showing an empty one.
        this(null, 1f, false, true, 0, 0);
    }

    /**
     * @param layoutSource 布局资源或{@link View}
     * @param alpha        窗口透明度 [0.0, 1.0]
     * @param dimBehind    为 true 时不分发点击事件
     * @param cancelable   是否可取消
     * @param gravity      窗口位置
     */
    public static BaseFragDialog newInstance(Object layoutSource, float alpha, boolean dimBehind,
                                             boolean cancelable, int windowAnimations, int gravity) {
        return new BaseFragDialog(layoutSource, alpha, dimBehind, cancelable, windowAnimations, gravity);
    }

    public static DialogBuilder<BaseFragDialog> createBuilder() {
        return new DialogBuilder<>();
    }

    /**
     * Runs only from onCreateView, after window and contentView are assigned. onContentBound runs
     * before the recorded texts are applied, so text a subclass sets in the hook on one of those
     * ids is overwritten.
     */
    private void bindViews() {
        applyWindowParams();
        onContentBound(contentView);

        // 设置是否可取消
        setCancelable(cancelable);
        // 设置窗口动画
        window.setWindowAnimations(windowAnimations);

        // 设置文本
        for (int i = 0; i < texts.size(); i++) {
            // An id that is not found, or that names a view of another type, is skipped without
            // error.
            View view = contentView.findViewById(texts.keyAt(i));
            if (view instanceof AppCompatTextView)
                ((AppCompatTextView) view).setText(texts.valueAt(i));
            else if (view instanceof AppCompatButton)
                ((AppCompatButton) view).setText(texts.valueAt(i));
        }

        // 设置点击监听器
        for (int i = 0; i < clickListeners.size(); i++) {
            // findViewById returns null for an id absent from the content, and setOnClickListener
            // then throws NullPointerException.
            View view = contentView.findViewById(clickListeners.keyAt(i));
            view.setOnClickListener(new ClickDelegate(this, clickListeners.valueAt(i)));
        }

        // 设置网络图片
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageView view = contentView.findViewById(imageUrls.keyAt(i));

            // Glide.with(this) ties the request to this fragment's lifecycle, and
            // DiskCacheStrategy.ALL keeps both the source and the transformed image in the disk
            // cache.
            Glide
                    .with(this)
                    .load(imageUrls.valueAt(i))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(view);
        }
    }

    /**
     * Replaces the window background with transparent, so only contentView's own background is
     * drawn.
     */
    private void applyWindowParams() {
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        params.gravity = gravity;

        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setAttributes(params);
    }

    /**
     * @param viewId 设置控件点击事件监听器
     * @param listener
     * @return
     */
    public BaseFragDialog setClickListener(int viewId, OnDialogClickListener listener) {
        clickListeners.put(viewId, listener);
        return this;
    }

    /**
     * @param viewId 设置文本
     */
    public BaseFragDialog setText(@IdRes int viewId, String text) {
        texts.put(viewId, text);
        return this;
    }

    public BaseFragDialog setImageUrl(@IdRes int viewId, String url) {
        imageUrls.put(viewId, url);
        return this;
    }

    /**
     * 设置窗口宽度为全屏宽度
     */
    public void setFullWidth() {
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(params);
        }
    }

    @Nullable
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        window = Objects.requireNonNull(getDialog()).getWindow();
        if (window != null) {
            // Passing the content frame as root with attachToRoot false gives the inflated root
            // its layout params without attaching it; the fragment attaches the returned view
            // itself.
            if (layoutSource instanceof Integer)
                contentView = inflater.inflate((Integer) layoutSource, window.findViewById(android.R.id.content), false);
            else if (layoutSource instanceof View)
                contentView = (View) layoutSource;
            else if (layoutSource == null) {
                dismissAllowingStateLoss();
                return null;
            }
            else throw new NullPointerException("Not Layout File ");
            // If window is null, binding is skipped and the method returns whatever contentView
            // already holds, possibly null.
            bindViews();
        }
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (texts != null) {
            texts.clear();
            texts = null;
        }
        if (clickListeners != null) {
            clickListeners.clear();
            clickListeners = null;
        }
        if (contentView != null)
            contentView = null;
    }

    /**
     * Empty hook for subclasses. It receives the content view after the window attributes are
     * applied but before cancelability, texts, listeners and images.
     */
    public void onContentBound(View contentView) {
    }

    /**
     * delay is in milliseconds. The runnable runs on the shared static handler, not on a
     * per-dialog one.
     */
    public void runDelayed(long delay, Runnable runnable) {
        handler.postDelayed(runnable, delay);
    }

    /**
     * 设置背景变暗程度
     *
     * @param alpha 变暗程度
     */
    public void setDimAmount(float alpha) {
        if (window != null)
            window.setDimAmount(alpha);
    }

    /**
     * 设置Dialog背景变暗
     *
     * @param dim true 设置变暗, false 清除变暗
     */
    public void setDimBehind(boolean dim) {
        // Changes only the window flag; the dimBehind field that gates clicks keeps its value.
        if (window != null){
            if (dim) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
    }

    public interface OnDialogClickListener {
        void onClick(BaseFragDialog dialog, View v);
    }

    /**
     * Inner class, so onClick reads the outer dialog's current dimBehind at click time, and
     * changing the field after binding takes effect at once.
     */
    public final class ClickDelegate implements View.OnClickListener {

        public final BaseFragDialog owner;
        public final OnDialogClickListener listener;

        public ClickDelegate(BaseFragDialog owner, OnDialogClickListener listener) {
            this.owner = owner;
            this.listener = listener;
        }

        @Override
        public void onClick(View v) {
            if (!dimBehind) {
                listener.onClick(owner, v);
            }
        }
    }
}
