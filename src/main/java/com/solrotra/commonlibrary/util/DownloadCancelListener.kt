/*
 * Stops a download when its progress dialog is cancelled, removes the download notification and
 * shows the cancel dialog.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import com.solrotra.commonlibrary.widget.dialog.ProgressDialog
import io.reactivex.disposables.Disposable
import kotlin.jvm.internal.Ref

class DownloadCancelListener(
    private val disposableRef:Ref.ObjectRef<Disposable?>,
    private val context: Context
) : ProgressDialog.OnProgressCancelListener{
    override fun onClick() {
        // The reference is read at click time, so the subscription may be assigned after this
        // listener is built.
        disposableRef.element?.dispose()
        UpdateUtil.mNotificationManager?.cancel(9999)
        UpdateUtil.showUpdateCancelDialog(context)
    }
}
