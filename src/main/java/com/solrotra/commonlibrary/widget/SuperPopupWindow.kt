/*
 * Exposes two PopupWindow constructors unchanged and adds no behaviour of its own.
 */
package com.solrotra.commonlibrary.widget

import android.content.Context
import android.view.View
import android.widget.PopupWindow

/**
 * 弹出窗口
 */
class SuperPopupWindow : PopupWindow {

    constructor(context: Context) : super(context)

    constructor(contentView: View, width: Int, height: Int, focusable: Boolean) : super(contentView, width, height, focusable)
}
