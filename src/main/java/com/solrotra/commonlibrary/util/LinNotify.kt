/*
 * Registers the high-importance, badge-showing notification channel whose ID UpdateUtil's download
 * notification also uses.
 */
package com.solrotra.commonlibrary.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

/**
 * 通知渠道
 */
class LinNotify {
    companion object {
        const val CHANNEL_ID = "new_msg_channel"

        fun setNotificationChannel(context: Context) {
            // Channels exist only from Android O. On older systems nothing is created and the ID
            // is not needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(CHANNEL_ID, "新消息通知", NotificationManager.IMPORTANCE_HIGH)
                channel.setShowBadge(true)
                val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                manager.createNotificationChannel(channel)
            }
        }
    }
}
