/*
 * Publishes an icon badge count as a broadcast carrying the count, the package and the launcher
 * activity class; nothing checks whether any launcher receives it.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import android.content.Intent

/**
 * 桌面图标角标：向桌面发送角标数更新广播
 */
class BadgerUtil {
    companion object {

        @JvmStatic
        fun addBadger(context: Context, count: Int) {
            val launcher = context.packageManager.getLaunchIntentForPackage(context.packageName)
            val intent = Intent("android.intent.action.BADGE_COUNT_UPDATE")
            intent.putExtra("badge_count", count)
            intent.putExtra("badge_count_package_name", context.packageName)
            // Null when the package has no launch intent or component.
            intent.putExtra("badge_count_class_name", launcher?.component?.className)
            context.sendBroadcast(intent)
        }
    }
}
