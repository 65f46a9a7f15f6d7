/*
 * Handles the system's download-complete broadcast. It finds the finished download by id through
 * DownloadManager and takes the file name from the last segment of its local URI. It then shows a
 * toast saying whether that file downloaded or failed.
 */
package com.solrotra.glhtcs.receiver

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.ui.util.toast

/**
 * 系统下载完成广播：提示用户哪个附件下载完成（或下载失败）
 */
class DownloadCompleteReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != DownloadManager.ACTION_DOWNLOAD_COMPLETE) {
            return
        }
        // Falls back to -1 when the extra is absent; if the query gives no row, moveToFirst ends
        // the method without a toast.
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val cursor = downloadManager.query(DownloadManager.Query().setFilterById(downloadId)) ?: return
        cursor.use {
            if (!it.moveToFirst()) {
                return
            }
            // 文件名取保存路径的最后一段，即下载时指定的附件名
            val localUri = it.getString(it.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
            val fileName = Uri.parse(localUri ?: "").lastPathSegment ?: ""
            // Any status other than STATUS_SUCCESSFUL is reported as a failure; with no local URI
            // the name is empty and only the suffix shows.
            if (it.getInt(it.getColumnIndex(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL) {
                context.toast("${fileName}下载完成")
            } else {
                context.toast("${fileName}下载失败")
            }
        }
    }
}
