/*
 * Converts between dp and px using the display density, and reports the screen height in pixels.
 */
package com.solrotra.commonlibrary.util

import android.content.Context

/**
 * 屏幕尺寸与 dp/px 换算
 */
class DensityScreenUtils {
    companion object {

        /**
         * Adding 0.5 and then truncating rounds positive values: 5dp at density 1.5 is 7.5 + 0.5,
         * which gives 8px.
         */
        fun dip2px(context: Context, dpValue: Float): Int =
            (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()

        fun px2dip(context: Context, pxValue: Float): Int =
            (pxValue / context.resources.displayMetrics.density + 0.5f).toInt()

        fun getDisplayHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
    }
}
