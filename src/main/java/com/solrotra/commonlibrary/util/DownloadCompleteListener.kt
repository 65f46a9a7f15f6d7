/*
 * Finishes a successful download: closes the progress dialog, marks notification 9999 as complete
 * and clearable on tap, and then starts the APK install.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import java.io.File

class DownloadCompleteListener(
    private val context: Context
) : (File) -> Unit{
    override fun invoke(file: File) {
        UpdateUtil.mProgressDialog?.dismiss()
        UpdateUtil.mNotificationManager?.notify(
            9999, UpdateUtil.mBuilder?.setContentTitle(
                "下载完成"
            )?.setContentText("下载完成")?.setAutoCancel(true)?.build()
        )
        UpdateUtil.installApk(context)
    }
}
