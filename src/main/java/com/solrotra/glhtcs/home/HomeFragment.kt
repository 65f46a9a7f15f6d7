/*
 * Home tab showing the appeal and statistics entries. The appeal entry is visible only when the
 * saved appeal list menu is non-empty. initEntryView re-evaluates that menu at startup and
 * whenever an auth-update event arrives through EventBus. The fragment registers with EventBus in
 * onInitView and unregisters in onDestroy, and it reapplies its own status bar style whenever the
 * tab becomes visible again.
 */
package com.solrotra.glhtcs.home

import android.view.View
import app.ui.util.toActivity
import com.solrotra.commonlibrary.base.MyBaseFragment
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.companyAppeal.CompanyAppealActivity
import com.solrotra.glhtcs.statistics.StatisticsActivity
import kotlinx.android.synthetic.main.fragment_home.view.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 首页：企业诉求、数据统计入口；企业诉求入口按用户的诉求列表菜单显示，权限更新后刷新
 */
class HomeFragment : MyBaseFragment() {

    private lateinit var mRootView: View

    override fun setLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun onInitView(rootView: View) {
        // Must be set first, because the immersion bar, entry view and listeners all read
        // mRootView.
        mRootView = rootView
        onCreateImmersionBar()
        initEntryView()
        addListener()

        //注册event事件
        EventBus.getDefault().register(this)
    }

    private fun addListener() {
        mRootView.layoutAppealEntry.setOnClickListener {
            toActivity(CompanyAppealActivity::class.java)
        }
        mRootView.layoutStatisticsEntry.setOnClickListener {
            toActivity(StatisticsActivity::class.java)
        }
    }

    /**
     * 有诉求列表菜单（登录后从权限接口保存）时才显示企业诉求入口
     */
    private fun initEntryView() {
        val appealListMenu: MutableList<String>? = LoginUtil.getUserAppealListMenu()
        // A null or empty menu hides the entry.
        if (appealListMenu != null && appealListMenu.isNotEmpty()) {
            mRootView.layoutAppealEntry.visibility = View.VISIBLE
        } else {
            mRootView.layoutAppealEntry.visibility = View.GONE
        }
    }

    private fun onCreateImmersionBar() {
        immersionBar.titleBar(mRootView.toolbar)
            .navigationBarColor(R.color.colorPrimary)
            .statusBarDarkFont(true)
            .navigationBarWithKitkatEnable(false)
            .init()
    }

    //接收通知
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            // Other event codes are ignored.
            EventCode.USER_AUTH_UPDATE -> initEntryView()
            else -> {}
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // 切回首页时恢复本页的状态栏样式（“我的”页用的是浅色字体）
        if (isVisibleToUser && view != null) {
            onCreateImmersionBar()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The unregister call is guarded by isRegistered, so destroying a fragment that never
        // reached registration does not fail.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
