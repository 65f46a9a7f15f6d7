/*
 * Gives screens a default way to show an empty or error placeholder. The implementer supplies the
 * EmptyPromptView, and showEmptyView fills its text and image from the status mapped to a code.
 */
package ui.empty

import android.view.View
import android.view.ViewGroup

import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.ViewStatusEnum
import com.solrotra.commonlibrary.widget.EmptyPromptView

interface EmptyViewOwner {
    /**
     * 空界面状态
     * @param view ：填充的父布局
     * @param type ：状态
     */
    fun showEmptyView(view: ViewGroup, type: Int = Constants.NET_NO_DATA) {
        // If the implementer returns null, each safe call below is skipped and nothing appears.
        val emptyView = getEmptyView(view)
        val viewStatus = ViewStatusEnum.VIEW_STATUS.getViewStatus(type)
        emptyView?.setPromptText(viewStatus.msg)
        emptyView?.setEmptyImage(viewStatus.resId)
        emptyView?.visibility = View.VISIBLE
    }

    /**
     * 获取空界面
     * @param view ：填充的父布局
     */
    fun getEmptyView(view: ViewGroup): EmptyPromptView?

    /**
     * 隐藏空界面
     */
    fun dismissEmptyView() {}
}
