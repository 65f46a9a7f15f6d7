package com.solrotra.commonlibrary.util

import app.net.retrofit.ProgressListener
import app.net.retrofit.Progress

class DownloadProgressListener : ProgressListener {

    override fun onProgress(progress: Progress) {
        val max: Int? = progress.totalSize.toInt()
        LogUtils.d("progress--", "totalSize:" + max)
        val progressNum: Int? = progress.currentSize.toInt()
        LogUtils.d("progress--", "currentSize:" + progressNum)
        UpdateUtil.mProgressDialog?.setMax(max ?: 0)
        UpdateUtil.mProgressDialog?.setProgress(progressNum ?: 0)
        UpdateUtil.mNotificationManager?.notify(
            9999, UpdateUtil.mBuilder?.setContentTitle("正在下载")
                ?.setContentText(null)?.setProgress(
                    max ?: 0, progressNum ?: 0, false
                )?.build()
        )
    }
}
