package com.solrotra.commonlibrary.widget.webview

import android.content.Context
import android.util.AttributeSet
import com.tencent.smtt.sdk.WebView

/**
 * X5 内核的 WebView；没有 X5 内核时由 SDK 退回系统 WebView
 */
class X5WebView : WebView {

    constructor(context: Context) : super(context)

    /**
     * The two-argument form lets the view be inflated from XML layouts.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
