/*
 * Fluent builder that collects dialog settings and creates the dialog in build. When a dialog
 * class is given, it calls that class's public constructor taking (Object, float, boolean,
 * boolean, int, int) by reflection. Without a class, it creates a BaseFragDialog through its
 * static factory instead.
 */
package app.ui.widget.dialog;

import android.view.Gravity;

import androidx.annotation.StyleRes;

import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog;

import java.lang.reflect.Constructor;

public class DialogBuilder<T> {
    /**
     * setArguments and setLayoutId both write this field, so the last one called wins.
     */
    public Object arguments = null;
    public float dimAmount = 1;
    public boolean cancelable = false;
    public boolean canceledOnTouchOutside = true;
    public int styleRes = 0;
    public int widthDp;
    public int gravity = Gravity.CENTER;
    public Class<T> dialogClass;

    public DialogBuilder() {
    }

    public DialogBuilder(Class<T> cls) {
        this.dialogClass = cls;
    }

    public T build() {
        if(this.dialogClass != null) {
            try {
                // getConstructor finds only a public constructor with exactly these parameter
                // types; gravity is not passed on this path, and widthDp is not passed on the
                // other.
                Constructor<T> constructor = this.dialogClass.getConstructor(
                        Object.class, float.class, boolean.class, boolean.class, int.class, int.class);
                return constructor.newInstance(
                        this.arguments, this.dimAmount, this.cancelable, this.canceledOnTouchOutside,
                        this.styleRes, this.widthDp);
            }
            catch (Exception ex) {
                // Any reflection failure, including an exception thrown inside the constructor, is
                // rethrown unchecked with the class name and the message.
                throw new RuntimeException("创建 " + this.dialogClass.getName() + " 失败，原因可能是构造参数有问题：" + ex.getMessage());
            }
        }
        else {
            // Unchecked cast: without a dialogClass, T must accept the BaseFragDialog result, or
            // the caller gets a ClassCastException at assignment.
            return (T)BaseFragDialog.newInstance(this.arguments, this.dimAmount, false,
                    this.cancelable, this.styleRes, this.gravity);
        }
    }

    public DialogBuilder<T> setArguments(Object arguments) {
        this.arguments = arguments;
        return this;
    }

    public DialogBuilder<T> setCanceledOnTouchOutside(boolean v) {
        this.canceledOnTouchOutside = v;
        return this;
    }

    public DialogBuilder<T> setDimAmount(float v) {
        this.dimAmount = v;
        return this;
    }

    /**
     * 宽度Dp
     */
    public DialogBuilder<T> setWidthDp(int v) {
        this.widthDp = v;
        return this;
    }

    /**
     * 布局资源或 View
     */
    public DialogBuilder<T> setLayoutId(Object layout) {
        this.arguments = layout;
        return this;
    }

    /**
     * 窗口位置
     */
    public DialogBuilder<T> setGravity(int v) {
        this.gravity = v;
        return this;
    }

    public DialogBuilder<T> setCancelable(boolean v) {
        this.cancelable = v;
        return this;
    }

    public DialogBuilder<T> setStyleRes(@StyleRes int v) {
        this.styleRes = v;
        return this;
    }
}
