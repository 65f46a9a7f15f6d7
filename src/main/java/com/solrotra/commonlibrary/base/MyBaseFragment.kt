/*
 * Base fragment that connects a SmartRefreshLayout to overridable refresh and load-more hooks,
 * routes a loading dialog through a listener, and lazily adds an empty-state view. onRefresh and
 * onLoadMore clear isShowLoadingDialog, and finishRefresh sets it again, so showLoadingDialog does
 * nothing while a pull gesture is running. initRefreshLayout must run before finishRefresh has any
 * effect.
 */
package com.solrotra.commonlibrary.base

import android.view.View
import android.view.ViewGroup
import com.android.framework.base.BaseFragment
import com.solrotra.commonlibrary.widget.EmptyPromptView
import ui.empty.EmptyViewOwner
import ui.empty.ViewActionListener
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

abstract class MyBaseFragment : BaseFragment(), EmptyViewOwner {
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mOnLoadingDialogListener: ViewActionListener? = null
    private var mEmptyView: EmptyPromptView? = null

    // Cleared while a refresh or load-more is running, set again once it finishes
    private var isShowLoadingDialog = true

    /**
     * Overrides should call super; otherwise the flag stays set and the loading dialog can appear
     * during a pull refresh.
     */
    open fun onRefresh() {
        isShowLoadingDialog = false
    }

    open fun onLoadMore() {
        isShowLoadingDialog = false
    }

    /**
     * Does nothing when no listener has been set or while a refresh or load-more is in progress.
     */
    fun showLoadingDialog() {
        if (isShowLoadingDialog) mOnLoadingDialogListener?.onAction()
    }

    fun dismissLoadingDialog() {
        mOnLoadingDialogListener?.onDismiss()
    }

    fun setOnLoadingDialogListener(listener: ViewActionListener) {
        mOnLoadingDialogListener = listener
    }

    /**
     * Header and footer, with their listeners, are attached only for the enabled modes; the
     * returned layout is the one passed in.
     */
    fun initRefreshLayout(
        view: SmartRefreshLayout,
        enableLoadMore: Boolean = false,
        enableRefresh: Boolean = true
    ): SmartRefreshLayout? {
        this.mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        if (enableRefresh) setRefreshHeader()
        if (enableLoadMore) setRefreshFooter()

        return this.mRefreshLayout
    }


    /**
     * Ends both refresh and load-more together; refresh always passes false for no-more-data, so
     * only load-more uses noMoreData.
     */
    open fun finishRefresh(
        delayed: Int = 0,
        success: Boolean = true,
        noMoreData: Boolean = true
    ) {
        isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(delayed, success, false)
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    private fun setRefreshFooter() {
        // Requires an attached fragment, since activity!! throws otherwise.
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener { onLoadMore() }
    }

    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener { onRefresh() }
    }

    /**
     * Creates and adds the view only on the first call; later calls return the same instance
     * without adding it to the given parent.
     */
    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        if (mEmptyView == null) {
            mEmptyView = EmptyPromptView(activity!!)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    /**
     * Hides the view but leaves it in its parent.
     */
    override fun dismissEmptyView() {
        mEmptyView?.visibility = View.GONE
    }

}
