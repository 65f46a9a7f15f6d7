/*
 * Activity base that sets the subclass layout, optionally applies the status bar style, then calls
 * onInitView. It routes permission results to onPermissionSuccess or onPermissionFail. It keeps
 * one loading dialog that its fragments drive through lifecycle callbacks. It wires a
 * SmartRefreshLayout to the onRefresh and onLoadMore hooks and lazily adds an empty-state view.
 * finishRefreshLayout has no effect until initRefreshLayout has run, and the dialog is dismissed
 * on destroy.
 */
package com.solrotra.commonlibrary.base

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.gyf.immersionbar.ImmersionBar
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.solrotra.commonlibrary.widget.EmptyPromptView
import com.solrotra.commonlibrary.widget.dialog.LoadingDialog
import ui.empty.EmptyViewOwner
import ui.empty.ViewActionListener

/**
 * Activity 基类：布局与初始化、沉浸式状态栏、运行时权限、加载框、下拉刷新与空界面
 */
abstract class MyBaseActivity : AppCompatActivity(), EmptyViewOwner, ViewActionListener {

    val immersionBar: ImmersionBar by lazy { ImmersionBar.with(this) }

    private var mLoadingDialog: LoadingDialog? = null
    private var mRefreshLayout: SmartRefreshLayout? = null
    /**
     * Created and added by the first getEmptyView call; dismissEmptyView only hides it.
     */
    private var mEmptyView: EmptyPromptView? = null

    /**
     * 每一个页面需要实现的布局文件Id
     */
    abstract fun setLayoutId(): Int

    /**
     * 每一个页面初始化需要实现的方法
     */
    abstract fun onInitView()

    /**
     * 返回 true 时按默认样式初始化沉浸式状态栏
     */
    open fun enabledImmersionBar(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        // 页面内的 Fragment（含嵌套在 Fragment 里的）通过本页的加载框显示加载状态
        supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentAttached(fm: FragmentManager, fragment: Fragment, context: Context) {
                if (fragment is BaseInnerFragment) fragment.setOnLoadingDialogListener(this@MyBaseActivity)
                if (fragment is MyBaseFragment) fragment.setOnLoadingDialogListener(this@MyBaseActivity)
            }
        }, true)
        // The callbacks are registered before super.onCreate, which is where the manager
        // re-creates fragments after a restart, so restored fragments also get the listener.
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        if (enabledImmersionBar()) immersionBar.init()
        onInitView()
    }

    /**
     * 标题栏的返回箭头与返回键一样离开本页
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * all() on an empty argument list is true, so asking about no permissions counts as granted.
     */
    fun hasPermissions(vararg permissions: String): Boolean = permissions.all {
        ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * 申请权限：已全部授予时直接回调 onPermissionSuccess
     */
    fun requestPermission(requestCode: Int, vararg permissions: String) {
        // Skips the system dialog when everything is already granted; the success hook then runs
        // synchronously, before this method returns.
        if (hasPermissions(*permissions)) {
            onPermissionSuccess(requestCode)
        } else {
            ActivityCompat.requestPermissions(this, permissions, requestCode)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Succeeds only when the result array is non-empty and every entry is granted. An empty
        // array, which Android delivers when the request is cancelled, counts as failure, and so
        // does a single denial among several.
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onPermissionSuccess(requestCode)
        } else {
            onPermissionFail(requestCode)
        }
    }

    open fun onPermissionSuccess(requestCode: Int) {}

    open fun onPermissionFail(requestCode: Int) {}

    fun showLoadingDialog() {
        if (mLoadingDialog == null) mLoadingDialog = LoadingDialog(this)
        // Skipped once the activity is finishing, since its window is about to go away.
        if (!isFinishing) mLoadingDialog?.show()
    }

    fun dismissLoadingDialog() {
        mLoadingDialog?.dismiss()
    }

    /**
     * Listener callbacks from attached fragments act on the one shared dialog: an action shows it
     * and onDismiss hides it.
     */
    override fun onAction() {
        showLoadingDialog()
    }

    override fun onDismiss() {
        dismissLoadingDialog()
    }

    /**
     * SmartRefreshLayout初始化
     */
    fun initRefreshLayout(view: SmartRefreshLayout, enableLoadMore: Boolean = false, enableRefresh: Boolean = true) {
        mRefreshLayout = view
        view.setEnableRefresh(enableRefresh)
        view.setEnableLoadMore(enableLoadMore)
        // The header and refresh listener are installed only when refresh is enabled; likewise the
        // footer and load-more listener below.
        if (enableRefresh) {
            view.setRefreshHeader(MaterialHeader(this))
            view.setOnRefreshListener { onRefresh() }
        }
        if (enableLoadMore) {
            view.setRefreshFooter(ClassicsFooter(this).setSpinnerStyle(SpinnerStyle.Scale))
            view.setOnLoadMoreListener { onLoadMore() }
        }
    }

    open fun onRefresh() {}

    open fun onLoadMore() {}

    /**
     * 结束刷新与加载更多；noMoreData 为 true 时不再加载更多
     */
    fun finishRefreshLayout(success: Boolean = true, noMoreData: Boolean = false) {
        // Both finish calls run whichever gesture is active, so one call ends either a
        // pull-to-refresh or a load-more; finishLoadMore uses no delay.
        mRefreshLayout?.finishRefresh(success)
        mRefreshLayout?.finishLoadMore(0, success, noMoreData)
    }

    override fun getEmptyView(view: ViewGroup): EmptyPromptView? {
        // Only the first call creates the view and adds it to the given container. Later calls
        // return the same instance without re-adding it or changing its visibility.
        if (mEmptyView == null) {
            mEmptyView = EmptyPromptView(this)
            view.addView(mEmptyView)
        }
        return mEmptyView
    }

    override fun dismissEmptyView() {
        mEmptyView?.visibility = View.GONE
    }

    /**
     * 状态栏字体颜色：darkFont 为 true 时深色
     */
    fun initState(darkFont: Boolean) {
        immersionBar.statusBarDarkFont(darkFont).init()
    }

    /**
     * 页面重建时沿用 FragmentManager 已恢复的同类 Fragment，没有时用传入的
     */
    fun initFragment(fragment: Fragment): Fragment? {
        // Matches the exact runtime class, so subclasses don't match, and the first such fragment
        // in the manager's list wins.
        return supportFragmentManager.fragments.firstOrNull { it.javaClass == fragment.javaClass } ?: fragment
    }

    /**
     * 显示或隐藏标题栏（ActionBar）
     */
    fun setBaseToolbarVisibility(visible: Boolean) {
        if (visible) supportActionBar?.show() else supportActionBar?.hide()
    }

    /**
     * onActivityResult 之后：从其他页面返回时重新应用状态栏样式
     */
    fun afterActivityResult() {
        if (enabledImmersionBar()) immersionBar.init()
    }

    /**
     * finish 之后：收起软键盘
     */
    fun afterFinish() {
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's window token, so the keyboard closes whichever view had focus.
        imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun onDestroy() {
        // Dismissed before super.onDestroy so the dialog's window does not outlive the activity.
        dismissLoadingDialog()
        super.onDestroy()
    }
}
