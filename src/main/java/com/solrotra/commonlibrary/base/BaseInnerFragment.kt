/*
 * Base fragment that inflates the layout a subclass names and then hands the root view to that
 * subclass's init method. It can also wire a pull-to-refresh layout whose refresh and load-more
 * callbacks turn the loading dialog off until finishRefresh turns it back on. A prompt view for
 * empty content is added to a container the first time one is requested. Requests to show or
 * dismiss the loading dialog go to a registered listener.
 */
package com.solrotra.commonlibrary.base

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.solrotra.commonlibrary.widget.EmptyPromptView
import ui.empty.EmptyViewOwner
import ui.empty.ViewActionListener
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.scwang.smart.refresh.footer.ClassicsFooter

abstract class BaseInnerFragment : Fragment(), EmptyViewOwner {

    private var mActivity: Activity? = null
    private lateinit var mRootView: View
    private var mRefreshLayout: SmartRefreshLayout? = null
    private var mOnLoadingDialogListener: ViewActionListener? = null
    private var mEmptyView: EmptyPromptView? = null
    /**
     * Set to false by onRefresh and onLoadMore, so showLoadingDialog does nothing while a pull
     * gesture is running; finishRefresh sets it back to true. Overrides should call super, or the
     * flag stays true.
     */
    private var isShowLoadingDialog = true
    private fun setRefreshFooter() {
        // Throws if the fragment is not attached, because of activity!!.
        mRefreshLayout?.setRefreshFooter(ClassicsFooter(activity!!).setSpinnerStyle(SpinnerStyle.Scale))
        mRefreshLayout?.setOnLoadMoreListener { onLoadMore() }
    }

    private fun setRefreshHeader() {
        mRefreshLayout?.setRefreshHeader(MaterialHeader(context))
        mRefreshLayout?.setOnRefreshListener { onRefresh() }
    }

    open fun onRefresh() {
        isShowLoadingDialog = false
    }

    open fun onLoadMore() {
        isShowLoadingDialog = false
    }

    /**
     * 每一个页面初始化需要实现的方法
     */
    abstract fun onInitView(rootView: View)

    /**
     * 每一个页面需要实现的布局文件Id
     */
    abstract fun setLayoutId(): Int

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context is not an Activity.
        mActivity = context as Activity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        //最后一个参数false表示不将根布局添加到container里面
        mRootView = inflater.inflate(setLayoutId(), container, false)
        return mRootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onInitView(mRootView)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the prompt view makes the next getEmptyView after the view is recreated add a
        // new prompt to the new view hierarchy.
        mEmptyView = null
    }

    fun setOnLoadingDialogListener(listener: ViewActionListener) {
        mOnLoadingDialogListener = listener
    }

    /**
     * SmartRefreshLayout初始化
     */
    fun initRefreshLayout(
        view: SmartRefreshLayout,
        enableLoadMore: Boolean = false,
        enableRefresh: Boolean = true
    ): SmartRefreshLayout? {
        mRefreshLayout = view
        mRefreshLayout?.setEnableRefresh(enableRefresh)
        mRefreshLayout?.setEnableLoadMore(enableLoadMore)
        // A header or footer and its listener are installed only for the directions that are
        // enabled.
        if (enableRefresh) setRefreshHeader()
        if (enableLoadMore) setRefreshFooter()
        return mRefreshLayout
    }

    /**
     * 结束刷新
     */
    open fun finishRefresh(delayed: Int = 0, success: Boolean = true, noMoreData: Boolean = true) {
        isShowLoadingDialog = true
        mRefreshLayout?.finishRefresh(delayed, success, false)
        // noMoreData defaults to true, so a plain finishRefresh() marks load-more as having no
        // more data.
        mRefreshLayout?.finishLoadMore(delayed, success, noMoreData)
    }

    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        // The prompt view is created and added on the first call after the view is created. Later
        // calls return the same instance, even when given a different ViewGroup.
        if (mEmptyView == null) {
            mEmptyView = EmptyPromptView(activity!!)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    override fun dismissEmptyView() {
        // This only hides the view; it stays attached and is returned again by getEmptyView.
        mEmptyView?.visibility = View.GONE
    }

    fun showLoadingDialog() {
        // Nothing happens if no listener is registered.
        if (isShowLoadingDialog) mOnLoadingDialogListener?.onAction()
    }

    fun dismissLoadingDialog() {
        mOnLoadingDialogListener?.onDismiss()
    }
}
