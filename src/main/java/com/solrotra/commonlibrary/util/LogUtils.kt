/*
 * Thin wrappers over android.util.Log that accept any object and convert it with toString. The
 * one-argument forms log under the fixed TAG.
 */
package com.solrotra.commonlibrary.util

import android.util.Log

/**
 * 日志工具类
 */
class LogUtils {
    companion object {
        private const val TAG = "glhtcs"

        fun d(tag: String, msg: Any?) {
            // A null msg logs the text null rather than throwing.
            Log.d(tag, msg.toString())
        }

        fun d(msg: Any?) {
            d(TAG, msg)
        }

        fun i(tag: String, msg: Any?) {
            Log.i(tag, msg.toString())
        }

        fun w(tag: String, msg: Any?) {
            Log.w(tag, msg.toString())
        }

        fun e(tag: String, msg: Any?) {
            Log.e(tag, msg.toString())
        }

        fun e(msg: Any?) {
            e(TAG, msg)
        }
    }
}
