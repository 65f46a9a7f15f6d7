/*
 * Shows centered text toasts. Success and failure differ only by a check or cross prefix, and null
 * messages show as empty text.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/**
 * 居中提示：纯文字、成功、失败
 */
class ToastUtil {
    companion object {

        fun toastWithOutIcon(context: Context, msg: String?, duration: Int = Toast.LENGTH_SHORT) {
            show(context, msg.orEmpty(), duration)
        }

        fun toastSuccess(context: Context, msg: String?) {
            show(context, "✓ " + msg.orEmpty(), Toast.LENGTH_SHORT)
        }

        fun toastFail(context: Context, msg: String?) {
            show(context, "✗ " + msg.orEmpty(), Toast.LENGTH_SHORT)
        }

        private fun show(context: Context, text: String, duration: Int) {
            // Durations above LENGTH_LONG, such as 3000 meant as milliseconds, are clamped to
            // LENGTH_LONG.
            val toast = Toast.makeText(context, text, if (duration > Toast.LENGTH_LONG) Toast.LENGTH_LONG else duration)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}
