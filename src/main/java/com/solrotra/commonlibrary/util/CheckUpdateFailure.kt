/*
 * Handles a failed update check by logging the error message, and nothing else.
 */
package com.solrotra.commonlibrary.util

import network.subscriber.ExceptionHandle

object CheckUpdateFailure : (ExceptionHandle.ResponseThrowable) -> Unit{
    override fun invoke(error: ExceptionHandle.ResponseThrowable) {
        LogUtils.d("checkUpdate-", "请求失败--" + error.message)
    }
}
