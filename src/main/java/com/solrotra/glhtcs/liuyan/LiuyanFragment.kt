/*
 * Hosts a message screen with a tab strip over a pager of two or three list pages, a date filter
 * panel and a search button, each gated on the user's page or menu lists from LoginUtil.
 * onInitView builds the views in a fixed order and then registers with EventBus, so event() can
 * later switch tabs or, on an auth update, redo the permission views and rebuild every page.
 * Picked dates live only in the filter text views until confirm copies them into startDate and
 * endDate and into the visible list page, which then refreshes. The companion's currentTab picks
 * the tab shown each time the pager is built.
 */
package com.solrotra.glhtcs.liuyan

import android.view.View
import androidx.fragment.app.Fragment
import app.adapter.BiCallback
import app.ui.util.showLegacyToast
import app.ui.util.toActivity
import com.solrotra.commonlibrary.base.BaseViewPagerAdapter
import com.solrotra.commonlibrary.base.MyBaseFragment
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.DateUtil
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.widget.dialog.SelectDateRangeDialog
import com.flyco.tablayout.listener.OnTabSelectListener
import kotlinx.android.synthetic.main.fragment_liuyan.*
import kotlinx.android.synthetic.main.fragment_liuyan.view.*
import me.shaohui.bottomdialog.BaseBottomDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LiuyanFragment : MyBaseFragment() {

    override fun setLayoutId(): Int {
        return R.layout.fragment_liuyan
    }

    /**
     * Written only by the tab-select listener, holding the last tapped position.
     */
    private var selectTab = 0

    private val mFragmentList by lazy {
        mutableListOf<Fragment>()
    }
    private val mTabList by lazy {
        mutableListOf<String>()
    }

    private lateinit var mRootView: View

    override fun onInitView(rootView: View) {
        // Must be set first: onCreateImmersionBar and addListener reach views through mRootView.
        mRootView = rootView
        onCreateImmersionBar()
        initPermissionView()
        initFilterPanel()
        addListener()
        initTabAndViewPage()

        //注册event事件
        EventBus.getDefault().register(this)
    }

    private fun addListener() {
        // The permission is checked at click time, so an auth update after setup still takes
        // effect here.
        mRootView.ivSearch.setOnClickListener {
            val pageList: List<String>? = LoginUtil.getUserPageList()

            if (pageList != null && pageList.isNotEmpty() && pageList.contains("选民留言列表")) {
                toActivity(LiuyanSearchActivity::class.java)
            } else {
                showLegacyToast("暂无权限")
            }
        }
    }

    /**
     * Hold the last confirmed range; dialog picks only touch the text views until confirm copies
     * them in.
     */
    private var startDate = ""
    private var endDate = ""

    private fun initFilterData() {
        // An empty field leaves the text view untouched rather than blanking it.
        if (!StringUtil.isEmpty(startDate)) {
            tvFilterStartDate.text = startDate
        }
        if (!StringUtil.isEmpty(endDate)) {
            tvFilterEndDate.text = endDate
        }
    }

    /**
     * Clears both views and fields but reloads nothing; the list page keeps its old range until
     * confirm is pressed.
     */
    private fun resetDate() {
        tvFilterStartDate.text = ""
        tvFilterEndDate.text = ""
        startDate = ""
        endDate = ""
    }

    private fun initFilterPanel() {
        initFilterData()
        llToMyself.setOnClickListener {
            llToMyself.isSelected = !llToMyself.isSelected

            // The pager's current item (a tap, a swipe or a push) indexes mFragmentList; every entry
            // is a LiuyanListFragment, which makes the cast hold.
            val currentFragment = mFragmentList[viewPagerLiuyan.currentItem] as LiuyanListFragment
            currentFragment.loadData(Constants.LOAD_TYPE_REFRESH)
        }

        //筛选按钮
        llFilterTimeBtn.setOnClickListener {
            llFilterTimeBtn.isSelected = !llFilterTimeBtn.isSelected
            // The button's selected state and the panel's visibility toggle together, so a second
            // tap hides the panel.
            if (llFilterTimeBtn.isSelected) {
                llFilterTimeView.visibility = View.VISIBLE
            } else {
                llFilterTimeView.visibility = View.GONE
            }
        }

        llFilterStartDate.setOnClickListener {
            // Both date rows open the same range dialog and may fill both text views at once; an
            // empty returned value leaves its view as it was.
            val dialog: BaseBottomDialog = SelectDateRangeDialog(object : BiCallback<String, String> {
                override fun accept(startDate: String, endDate: String) {
                    if (!StringUtil.isEmpty(startDate)) {
                        tvFilterStartDate.text =
                            DateUtil.parseDateToStr(DateUtil.parseStrToDate(startDate, "yyyyMMdd"), "yyyy-MM-dd")
                    }
                    if (!StringUtil.isEmpty(endDate)) {
                        tvFilterEndDate.text =
                            DateUtil.parseDateToStr(DateUtil.parseStrToDate(endDate, "yyyyMMdd"), "yyyy-MM-dd")
                    }
                }
            })
            dialog.show(activity?.supportFragmentManager)
        }
        llFilterEndDate.setOnClickListener {
            val dialog: BaseBottomDialog = SelectDateRangeDialog(object : BiCallback<String, String> {
                override fun accept(startDate: String, endDate: String) {
                    if (!StringUtil.isEmpty(startDate)) {
                        tvFilterStartDate.text =
                            DateUtil.parseDateToStr(DateUtil.parseStrToDate(startDate, "yyyyMMdd"), "yyyy-MM-dd")
                    }
                    if (!StringUtil.isEmpty(endDate)) {
                        tvFilterEndDate.text =
                            DateUtil.parseDateToStr(DateUtil.parseStrToDate(endDate, "yyyyMMdd"), "yyyy-MM-dd")
                    }
                }
            })
            dialog.show(activity?.supportFragmentManager)
        }
        tvFilterReset.setOnClickListener {
            resetDate()
        }
        tvFilterConfirm.setOnClickListener {
            startDate = tvFilterStartDate.text.toString()
            endDate = tvFilterEndDate.text.toString()

            // The range is pushed only into the visible page; other pages keep their own startDate
            // and endDate until confirm is pressed on them.
            val currentFragment = mFragmentList[viewPagerLiuyan.currentItem] as LiuyanListFragment
            currentFragment.startDate = startDate
            currentFragment.endDate = endDate
            currentFragment.loadData(Constants.LOAD_TYPE_REFRESH)

            // Closing the panel also clears the button's selected state so the next tap reopens
            // it.
            llFilterTimeView.visibility = View.GONE
            llFilterTimeBtn.isSelected = false
        }
        filterBlankView.setOnClickListener {
            llFilterTimeView.visibility = View.GONE
            llFilterTimeBtn.isSelected = false
        }
    }

    private fun initPermissionView() {
        // Shows exactly one of the two containers, depending on whether the page list holds the
        // entry that addListener also checks.
        val pageList: MutableList<String>? = LoginUtil.getUserPageList()
        val hasPermission =
            pageList != null && pageList.isNotEmpty() && pageList.contains("选民留言列表")
        if (hasPermission) {
            hasPermissionView.visibility = View.VISIBLE
            noPermissionView.visibility = View.GONE
        } else {
            hasPermissionView.visibility = View.GONE
            noPermissionView.visibility = View.VISIBLE
        }
    }

    private fun initTabAndViewPage() {
        // 根据角色权限列表显示不同的导航栏和对应的fragment
        // 权限更新后重建时先移除旧的列表页，否则适配器按位置找回旧页，新建的列表页不会显示
        childFragmentManager.beginTransaction().apply { mFragmentList.forEach { remove(it) } }.commitNowAllowingStateLoss()
        mTabList.clear()
        mFragmentList.clear()
        val menuList = LoginUtil.getUserVoterMessageListMenu()
        mTabList.add("我的留言")
        mTabList.add("公共留言")
        val fragment1 = LiuyanListFragment.newInstance(0)
        val fragment2 = LiuyanListFragment.newInstance(1)
        mFragmentList.add(fragment1)
        mFragmentList.add(fragment2)
        LogUtils.d("userVoterMessageListMenu-", "$menuList")

        // The first two pages are always built; the third page is added only when the menu list
        // holds that entry, so the pager has two or three pages.
        if (menuList != null && menuList.isNotEmpty() && menuList.contains("所有留言")) {
            mTabList.add("所有留言")
            val fragment3 = LiuyanListFragment.newInstance(2)
            mFragmentList.add(fragment3)
        }

        viewPagerLiuyan.adapter = BaseViewPagerAdapter(childFragmentManager, mTabList, mFragmentList)

        if (menuList != null && menuList.isNotEmpty() && menuList.contains("所有留言")) {
            // With three pages a limit of 2 keeps every page alive from any position; with two
            // pages a limit of 1 does the same.
            viewPagerLiuyan.offscreenPageLimit = 2
        } else {
            viewPagerLiuyan.offscreenPageLimit = 1
        }

        tabLayoutLiuyan.setViewPager(viewPagerLiuyan)
        tabLayoutLiuyan.setTabSpaceEqual(true)
        // Opens on the companion's stored tab, so a rebuild after an auth update also jumps back
        // to it.
        tabLayoutLiuyan.currentTab = currentTab
        tabLayoutLiuyan.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                selectTab = position
            }

            override fun onTabReselect(position: Int) {
            }
        })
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
        val code = msg.code

        if (code == EventCode.LIUYAN_FRAGMENT_FLAG || code == EventCode.TO_LIUYAN_FRAGMENT) {
            // msg.data must be an Int tab index; any other type makes this cast throw a
            // ClassCastException.
            val tab: Int = msg.data as Int
            tabLayoutLiuyan.currentTab = tab
        }else if(code == EventCode.USER_AUTH_UPDATE) {
            // The permission views are refreshed before the pages are rebuilt from the new menu
            // list.
            initPermissionView()
            initTabAndViewPage()
        }


    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only if registration in onInitView happened, so a fragment destroyed before
        // its view was set up skips it.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    companion object {
        /**
         * Static, so it outlives any one fragment instance; only setType writes it, and each pager
         * build reads it.
         */
        var currentTab = 0

        /**
         * 指定下次显示的留言标签页
         */
        fun setType(type: Int) {
            currentTab = type
        }
    }
}
