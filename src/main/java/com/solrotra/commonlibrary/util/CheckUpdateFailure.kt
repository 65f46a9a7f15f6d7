package com.solrotra.commonlibrary.util

import network.subscriber.ExceptionHandle

object CheckUpdateFailure : (ExceptionHandle.ResponseThrowable) -> Unit{
    override fun invoke(it: ExceptionHandle.ResponseThrowable) {
        LogUtils.d("checkUpdate-", "请求失败--" + it.message)
    }
}
