/*
 * Static helpers that read this package's version from PackageManager and judge, through
 * ActivityManager, whether the app is in the foreground or showing a task.
 */
package com.solrotra.commonlibrary.util

import android.app.ActivityManager
import android.content.Context

/**
 * 应用信息与前后台状态
 */
class AppUtil {
    companion object {

        /**
         * A null versionName becomes an empty string.
         */
        fun getVersionName(context: Context): String =
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

        /**
         * Returns the integer versionCode, the value UpdateUtil.checkUpdate sends to the server.
         */
        fun getVersionCode(context: Context): Int =
            context.packageManager.getPackageInfo(context.packageName, 0).versionCode

        /**
         * 当前进程不在前台时为 true
         */
        fun isBackground(context: Context): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A missing process list and a list with no entry named after the package both count
            // as background.
            val process = am.runningAppProcesses?.firstOrNull { it.processName == context.packageName }
                ?: return true
            return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }

        /**
         * 该包的任务栈顶是否有 Activity 在显示
         */
        fun isApplicationShowing(context: Context, packageName: String): Boolean {
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // True as soon as any task's top activity belongs to packageName; a task with no top
            // activity never matches.
            return am.appTasks.any { it.taskInfo.topActivity?.packageName == packageName }
        }
    }
}
