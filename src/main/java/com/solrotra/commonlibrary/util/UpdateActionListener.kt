/*
 * Reacts to the buttons of the update prompt. Cancel shows the cancel dialog. Confirm either sends
 * the user to an app market or downloads the APK itself.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.widget.dialog.UpdateDialog
import org.greenrobot.eventbus.EventBus

class UpdateActionListener(
    private val context: Context
) : UpdateDialog.OnUpdateActionListener{

    override fun onCancelClick() {
        UpdateUtil.showUpdateCancelDialog(context)
    }

    override fun onConfirmClick() {
        // The market route is tried only when the stored info sets flag 1. Any other value, or no
        // info at all, downloads directly.
        if (UpdateUtil.mApkInfo?.storePriorityFlag == 1) {
            if (UpdateUtil.appMarketPackageNames != null) {
                var packageName :CharSequence?=null
                // Packages are checked in list order, and the first one for which isMarketViable
                // returns non-empty text wins. An empty list leaves packageName null.
                for (i in 0 until UpdateUtil.appMarketPackageNames?.size!!) {
                    packageName = UpdateUtil.isMarketViable(
                        UpdateUtil.appMarketPackageNames!![i]
                    )
                    if (packageName!=null&&packageName.isNotEmpty()){
                        break
                    }
                }
                // That text becomes the event payload. With no usable market, the APK is
                // downloaded instead.
                if (packageName!=null&&packageName.isNotEmpty()){
                    EventBus.getDefault().post(
                        MessageEvent(
                            EventCode.TO_APP_MARKET,
                            "跳转应用商店",
                            packageName
                        )
                    )
                }else{
                    UpdateUtil.downloadAPP(context)
                }
            } else {
                UpdateUtil.downloadAPP(context)
            }

        }else {
            UpdateUtil.downloadAPP(context)
        }

    }
}
