/*
 * Handles the two buttons of the update-cancel dialog. Backing out exits the app when the update
 * is forced. Confirming takes the same market-or-download route as the update prompt.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.widget.dialog.UpdateCancelDialog
import org.greenrobot.eventbus.EventBus

class UpdateCancelChoiceListener(
    private val context: Context
) : UpdateCancelDialog.OnUpdateChoiceListener{
    override fun onCancelClick() {
        // mApkInfo must be set before this runs, or the !! throws. When forceUpdate is anything
        // other than 1, cancelling does nothing here.
        if (UpdateUtil.mApkInfo!!.forceUpdate == 1) {
            EventBus.getDefault().post(
                MessageEvent(
                    EventCode.KILL_APP,
                    "退出app",
                    null
                )
            )
        }
    }

    override fun onConfirmClick() {
        // This uses the same choice as UpdateActionListener.onConfirmClick. A market is tried only
        // for flag 1, using the first package that gives non-empty text from isMarketViable.
        // Otherwise the APK is downloaded.
        if (UpdateUtil.mApkInfo?.storePriorityFlag == 1) {
            if (UpdateUtil.appMarketPackageNames != null) {
                var packageName :CharSequence?=null
                for (i in 0 until UpdateUtil.appMarketPackageNames?.size!!) {
                    packageName = UpdateUtil.isMarketViable(
                        UpdateUtil.appMarketPackageNames!![i]
                    )
                    if (packageName!=null&&packageName.isNotEmpty()){
                        break
                    }
                }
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
