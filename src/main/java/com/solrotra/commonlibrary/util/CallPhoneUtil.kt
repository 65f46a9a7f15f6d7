/*
 * Opens the dialer with the number filled in. ACTION_DIAL never places the call itself, so no call
 * permission is needed.
 */
package com.solrotra.commonlibrary.util

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * 拨打电话：打开拨号界面并填好号码
 */
class CallPhoneUtil {
    companion object {

        fun call(activity: Activity, phone: String) {
            activity.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")))
        }
    }
}
