/*
 * Runs the update flow. checkUpdate sends the installed versionCode to the server, and the dialogs
 * attach their click listeners. downloadAPP streams the package into the app's external downloads
 * folder while a non-cancelable progress dialog and a notification show progress. installApk then
 * hands that same file to the system installer. The companion fields hold the latest version info
 * and the state of the current download. mApkInfo must be set before downloadAPP, and getApkFile
 * fixes the one path that both download and install rely on.
 */
package com.solrotra.commonlibrary.util

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.app.NotificationCompat
import androidx.core.content.FileProvider
import app.network.download.FileDownloadFunction
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.ApkInfo
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.widget.dialog.ProgressDialog
import com.solrotra.commonlibrary.widget.dialog.UpdateCancelDialog
import com.solrotra.commonlibrary.widget.dialog.UpdateDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import network.NetworkUtil
import org.greenrobot.eventbus.EventBus
import routing.ext.mySubscribe
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 版本更新：检测新版本、更新提示框、下载安装包并安装
 */
class UpdateUtil {
    companion object {
        /**
         * 最新版本信息，检测到新版本时由 CheckUpdateSuccess 填入
         */
        var mApkInfo: ApkInfo? = null
        var mNotificationManager: NotificationManager? = null
        var mBuilder: NotificationCompat.Builder? = null
        var mProgressDialog: ProgressDialog? = null

        /**
         * 优先跳转的应用市场包名
         */
        var appMarketPackageNames: List<String>? = null

        /**
         * 版本更新检测：有新版本时发送 UPDATE_APP 事件
         */
        fun checkUpdate() {
            // The network call runs on io and results arrive on the main thread, so the handlers
            // can touch UI.
            NetworkUtil.getApi().checkVersion(AppUtil.getVersionCode(BaseApplication.app))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .mySubscribe(CheckUpdateSuccess, CheckUpdateFailure)
        }

        /**
         * 显示更新提示框
         */
        fun showUpdateDialog(context: Context) {
            val dialog = UpdateDialog(context)
            dialog.setOnClickListener(UpdateActionListener(context))
            dialog.show()
        }

        /**
         * 显示取消更新选择框
         */
        fun showUpdateCancelDialog(context: Context) {
            // Uses the Dialog style, unlike the update dialog, which takes the default theme.
            val dialog = UpdateCancelDialog(context, R.style.Dialog)
            dialog.setOnClickListener(UpdateCancelChoiceListener(context))
            dialog.show()
        }

        /**
         * 应用市场已安装时返回其包名，否则返回 null
         */
        fun isMarketViable(packageName: String): String? {
            return try {
                // Only the exception matters here; it is thrown when the package is not installed.
                BaseApplication.app.packageManager.getPackageInfo(packageName, 0)
                packageName
            } catch (e: PackageManager.NameNotFoundException) {
                null
            }
        }

        /**
         * 下载安装包：进度框与通知栏显示进度，完成后安装
         */
        fun downloadAPP(context: Context) {
            val apkFile = getApkFile(context)
            mNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // setOnlyAlertOnce lets progress updates refresh the notification without alerting
            // again.
            mBuilder = NotificationCompat.Builder(context, LinNotify.CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle("正在下载")
                .setOnlyAlertOnce(true)
            // The cancel listener is built before the subscription exists, so it receives this
            // holder, and the Disposable is placed in it afterwards.
            val disposableRef = Ref.ObjectRef<Disposable?>()
            mProgressDialog = ProgressDialog(context)
            // Back presses and outside touches cannot close the dialog.
            mProgressDialog!!.setCancelable(false)
            mProgressDialog!!.setOnClickListener(DownloadCancelListener(disposableRef, context))
            mProgressDialog!!.show()
            // Throws NullPointerException when no version info has been received.
            disposableRef.element = NetworkUtil.getApi().downloadFile(mApkInfo!!.url)
                .subscribeOn(Schedulers.io())
                .flatMap(
                    FileDownloadFunction()
                        .setSavePath(apkFile.parent!!)
                        .setFileName(apkFile.name)
                        .setProgressListener(DownloadProgressListener())
                )
                .observeOn(AndroidSchedulers.mainThread())
                .mySubscribe(DownloadCompleteListener(context), DownloadFailureListener)
        }

        /**
         * 安装下载好的安装包；8.0 起没有安装未知来源应用的权限时发送 REQUEST_PACKAGE_INSTALL 事件
         */
        fun installApk(context: Context) {
            // Without install permission on O and later, only the event is posted and nothing is
            // installed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
                EventBus.getDefault().post(MessageEvent(EventCode.REQUEST_PACKAGE_INSTALL, "安装权限", null))
                return
            }
            val apkFile = getApkFile(context)
            val intent = Intent(Intent.ACTION_VIEW)
            // Needed because context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // From N, a file URI given to another app throws, so a FileProvider content URI with a
            // read grant is used; the authority must match the provider declared for this app.
            val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                FileProvider.getUriForFile(context, "com.solrotra.glhtcs.fileprovider", apkFile)
            } else Uri.fromFile(apkFile)
            intent.setDataAndType(uri, "application/vnd.android.package-archive")
            context.startActivity(intent)
        }

        /**
         * Download and install use this same path; getExternalFilesDir needs no storage
         * permission.
         */
        private fun getApkFile(context: Context): File =
            File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "glhtcs.apk")
    }
}
