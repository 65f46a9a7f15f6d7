package com.solrotra.commonlibrary.util

import android.content.Context
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.widget.dialog.UpdateDialog
import m.b.a.c_2

class UpdateActionListener(
    private val context: Context
) : UpdateDialog.OnClickListener{

    override fun onCancelClick() {
        UpdateUtil.showUpdateCancelDialog(context)
    }

    override fun onConfirmClick() {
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
                    c_2.f().d(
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
