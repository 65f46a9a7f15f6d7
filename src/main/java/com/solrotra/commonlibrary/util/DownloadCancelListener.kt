package com.solrotra.commonlibrary.util

import android.content.Context
import com.solrotra.commonlibrary.widget.dialog.ProgressDialog
import f.b.p0.c_2
import kotlin.jvm.internal.Ref

class DownloadCancelListener(
    private val dis:Ref.ObjectRef<c_2?>,
    private val context: Context
) : ProgressDialog.OnProgressCancelListener{
    override fun onClick() {
        dis.element?.h()
        UpdateUtil.mNotificationManager?.cancel(9999)
        UpdateUtil.showUpdateCancelDialog(context)
    }
}
