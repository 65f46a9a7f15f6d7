/*
 * Web view activity that changes nothing, except that its HTTP-error hook is marked API 21 or
 * higher.
 */
package com.solrotra.glhtcs

import android.os.Build
import androidx.annotation.RequiresApi
import com.solrotra.commonlibrary.base.BaseWebViewActivity
import com.tencent.smtt.export.external.interfaces.WebResourceRequest
import com.tencent.smtt.export.external.interfaces.WebResourceResponse
import com.tencent.smtt.sdk.WebView

class WebViewActivity : BaseWebViewActivity() {

    /**
     * The override only delegates to super; callers must be on Lollipop or later.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onReceivedHttpErrorExt(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
        super.onReceivedHttpErrorExt(view, request, errorResponse)
    }
}
