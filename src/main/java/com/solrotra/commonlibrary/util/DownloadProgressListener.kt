/*
 * Mirrors download progress into both the progress dialog and the notification. Every download
 * listener uses notification id 9999, so each call updates one notification in place.
 */
package com.solrotra.commonlibrary.util

import app.net.retrofit.ProgressListener
import app.net.retrofit.Progress

class DownloadProgressListener : ProgressListener {

    override fun onProgress(progress: Progress) {
        // Byte counts are narrowed to Int because the dialog and the notification take Int values.
        val max = progress.totalSize.toInt()
        LogUtils.d("progress--", "totalSize:" + max)
        val progressNum = progress.currentSize.toInt()
        LogUtils.d("progress--", "currentSize:" + progressNum)
        UpdateUtil.mProgressDialog?.setMax(max)
        UpdateUtil.mProgressDialog?.setProgress(progressNum)
        UpdateUtil.mNotificationManager?.notify(
            9999, UpdateUtil.mBuilder?.setContentTitle("正在下载")
                ?.setContentText(null)?.setProgress(
                    max, progressNum, false
                )?.build()
        )
    }
}
