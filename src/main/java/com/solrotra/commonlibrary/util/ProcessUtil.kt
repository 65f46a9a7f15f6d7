/*
 * Finds the current process's name by matching its pid against the running app processes that
 * ActivityManager reports. Returns null when no entry matches.
 */
package com.solrotra.commonlibrary.util

import android.app.ActivityManager
import android.content.Context
import android.os.Process

/**
 * Description:获取当前进程名
 */
class ProcessUtil {
    companion object {

        fun getCurProcessName(context: Context): String? {
            val pid = Process.myPid()
            val activityManager = context
                    .getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

            for (appProcess in activityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
            return null
        }

    }
}
