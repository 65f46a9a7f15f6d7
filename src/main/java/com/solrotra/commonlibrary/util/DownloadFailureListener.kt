/*
 * On a failed download, closes the progress dialog and retitles the shared notification as a
 * failure that clears when tapped.
 */
package com.solrotra.commonlibrary.util

import network.subscriber.ExceptionHandle

object DownloadFailureListener : (ExceptionHandle.ResponseThrowable) -> Unit{
    override fun invoke(error: ExceptionHandle.ResponseThrowable) {
        UpdateUtil.mProgressDialog?.dismiss()
        UpdateUtil.mNotificationManager?.notify(
            9999, UpdateUtil.mBuilder?.setContentTitle(
                "下载失败"
            )?.setAutoCancel(true)?.build()
        )
    }
}
