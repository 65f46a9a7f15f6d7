/*
 * Shows appeal lists as tabs, with a filter panel and a date-range calendar overlay drawn above
 * them. onInitView sets things up in a fixed order: the title, the status-to-layout map, the tabs
 * and fragments, the filter panel, and then the calendar. The tabs come from menu labels returned
 * by LoginUtil, and each label maps to a code that indexes a fixed pool of seven fragments.
 * Choosing the filter-condition tab opens the filter panel. The calendar's confirm button fills
 * the panel's start and end date text, and the panel's confirm button passes the chosen status and
 * dates to the current tab's fragment.
 */
package com.solrotra.glhtcs.companyAppeal

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.haibin.calendarview.Calendar
import com.haibin.calendarview.CalendarView

import app.model.ListType
import app.model.TabEntity
import app.ui.util.showToast

import kotlinx.android.synthetic.main.activity_company_appeal.*

/**
 * 企业诉求
 */
class CompanyAppealActivity : AppBaseActivity(), CalendarView.OnCalendarInterceptListener, CalendarView.OnCalendarRangeSelectListener, CalendarView.OnMonthChangeListener {
    override fun setLayoutId(): Int {
        return R.layout.activity_company_appeal
    }

    // Position of the tab last selected or reselected; it stays 0 until the user taps a tab, and
    // it indexes both tabList and fragmentList.
    private var currentTab = 0
    // Pool of every list fragment, indexed by a tab's type code; only fragments whose code is in
    // range are copied into fragmentList.
    private val fragmentAllList by lazy { mutableListOf<Fragment>() }
    // Fragments handed to the tab layout, in tab order; a tab whose code falls outside the pool
    // adds no fragment, so this list can hold fewer entries than tabList.
    private val fragmentList by lazy { mutableListOf<Fragment>() }
    private val tabList by lazy { mutableListOf<TabEntity>() }


    private lateinit var filterStatusLayouts: MutableMap<Int, RelativeLayout>
    private var selectedAppealStatus: Int = -1  // -1：不限
    // These fields are only cleared here, by the reset; when they are non-empty, initFilterData
    // writes them back into the panel's date text.
    private var startDate = ""
    private var endDate = ""
    private val weekNames: Array<String> = arrayOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")

    // Must run before initFilterPanel, because initFilterData reads this lateinit map and would
    // throw if it were still unset. Keys 0 to 3 match the status values passed to
    // selectStatusLayout.
    private fun initAppealStatusMap() {
        filterStatusLayouts = mutableMapOf(
            Pair(0, findViewById<RelativeLayout>(R.id.rlFilterStatus1)),
            Pair(1, findViewById<RelativeLayout>(R.id.rlFilterStatus2)),
            Pair(2, findViewById<RelativeLayout>(R.id.rlFilterStatus3)),
            Pair(3, findViewById<RelativeLayout>(R.id.rlFilterStatus4))
        )

    }

    override fun onInitView() {
        initTitle()
        initAppealStatusMap()
        initTabAndViewPage()
        initFilterPanel()
        initDateRange()
    }

    private fun initDateRange() {

        mCalendarView.setOnCalendarRangeSelectListener(this)
        mCalendarView.setOnMonthChangeListener(this)
        mCalendarView.setOnCalendarInterceptListener(this)

        // Limits the calendar to dates from the first day of 2000 up to the current day.
        mCalendarView.setRange(2000, 1, 1, mCalendarView.getCurYear(), mCalendarView.getCurMonth(), mCalendarView.getCurDay())



        // Posted to the view's message queue, so the scroll runs after the current setup pass
        // rather than during it.
        mCalendarView.post {

            mCalendarView.scrollToCurrent()
        }


        //点击蒙层取消日历选择
        dateRangeBlankView.setOnClickListener {
            dateRangeLayout.visibility = View.GONE
        }

        //关闭日历
        ivDateRangeClose.setOnClickListener {
            dateRangeLayout.visibility = View.GONE
        }

        //加一个月
        tvDateRangeIncrease.setOnClickListener {
            mCalendarView.scrollToNext()
        }
        //减一个月
        tvDateRangeReduce.setOnClickListener {
            mCalendarView.scrollToPre()
        }

        // selectCalendarRange lists the picked days, and its first and last entries become the
        // start and end text; a pick from the 3rd to the 5th holds three entries, and index size-1
        // is the 5th. A null or empty result keeps the overlay open and shows a toast.
        tvDateRangeConfirm.setOnClickListener {
            val selectDate = mCalendarView.selectCalendarRange
            if (selectDate != null && selectDate.isNotEmpty()) {
                LogUtils.e("dateRange", "selectDate:" + selectDate[0] + "  --  " + selectDate[selectDate.size - 1])
                tvFilterStartDate.text = selectDate[0].toString()
                tvFilterEndDate.text = selectDate[selectDate.size - 1].toString()
                dateRangeLayout.visibility = View.GONE
            } else {
                this.showToast("请选择日期")
            }

        }
    }

    // Restores the panel from stored state. It is called when the panel is set up and again each
    // time the filter tab is selected or reselected.
    private fun initFilterData() {
        if (selectedAppealStatus > -1) {
            rlFilterStatus1.isSelected = false
            rlFilterStatus2.isSelected = false
            rlFilterStatus3.isSelected = false
            rlFilterStatus4.isSelected = false
            // The !! holds because selectedAppealStatus is only ever set to -1 or to 0 through 3,
            // and -1 is excluded by the check above.
            filterStatusLayouts[selectedAppealStatus]!!.isSelected = true
        }

        if (!StringUtil.isEmpty(startDate)) {
            tvFilterStartDate.text = startDate
        }
        if (!StringUtil.isEmpty(endDate)) {
            tvFilterEndDate.text = endDate
        }
    }

    private fun initFilterPanel() {

        initFilterData()

        // filterView is the backdrop, and tapping it hides the panel without applying anything.
        filterView.setOnClickListener {
            filterLayout.visibility = View.GONE
        }
        //点击开始日期
        llFilterStartDate.setOnClickListener {
            dateRangeLayout.visibility = View.VISIBLE
        }
        //点击结束日期
        llFilterEndDate.setOnClickListener {
            dateRangeLayout.visibility = View.VISIBLE
        }

        // Each status layout passes a fixed value from 0 to 3, matching the keys in
        // filterStatusLayouts.
        rlFilterStatus1.setOnClickListener {
            selectStatusLayout(rlFilterStatus1, 0)
        }
        rlFilterStatus2.setOnClickListener {
            selectStatusLayout(rlFilterStatus2, 1)
        }
        rlFilterStatus3.setOnClickListener {
            selectStatusLayout(rlFilterStatus3, 2)
        }
        rlFilterStatus4.setOnClickListener {
            selectStatusLayout(rlFilterStatus4, 3)
        }

        tvFilterReset.setOnClickListener {
            resetAppealStatusAndDate()

        }

        tvFilterConfirm.setOnClickListener {

            // The dates are read from the text views, which the calendar confirm button fills, and
            // not from the fields of the same name.
            val startDate = tvFilterStartDate.text.toString()
            val endDate = tvFilterEndDate.text.toString()

            // Filter values are forwarded only when the current tab is the filter tab and its
            // fragment exists. Any other tab just closes the panel.
            if (tabList[currentTab].title == ListType.FILTER_CONDITION_LIST.label) {
                if (fragmentList.size > currentTab) {
                    (fragmentList[currentTab] as ListFragment).loadFilterData(selectedAppealStatus, startDate, endDate)
                }
            }

            filterLayout.visibility = View.GONE
        }
    }


    private fun initTabAndViewPage() {

        // Insertion order matters, because a tab's type code is used directly as an index into
        // this list: code 0 picks ListFilterFragment and code 6 picks ListFilterConditionFragment.
        fragmentAllList.add(ListFilterFragment())   //1
        fragmentAllList.add(ListAuditFragment())    //2
        fragmentAllList.add(ListPendingFragment())  //3
        fragmentAllList.add(ListReviewFragment())   //4
        fragmentAllList.add(ListProcessedFragment())//5
        fragmentAllList.add(ListAllFragment())            //6
        fragmentAllList.add(ListFilterConditionFragment())    //7


        val userAppealListMenu: MutableList<String>? = LoginUtil.getUserAppealListMenu()

        LogUtils.d("userAppealListMenu", "-----companyAppealActivity:" + userAppealListMenu)

        // When the menu is null or empty, two default tabs, pending and review, are shown with
        // their ListType codes.
        if (userAppealListMenu == null || userAppealListMenu.isEmpty()) {
            tabList.add(TabEntity(ListType.PENDING_LIST.label, ListType.PENDING_LIST.code))
            tabList.add(TabEntity(ListType.REVIEW_LIST.label, ListType.REVIEW_LIST.code))
        } else {
            userAppealListMenu.forEach {
                // getCodeByLabel turns each label into a code; a label whose code is not in 0 to 6
                // still gets a tab, but the loop below adds no fragment for it.
                tabList.add(TabEntity(it, ListType.NONE.getCodeByLabel(it)))
            }
        }

        tabList.forEach {
            if (it.type > -1 && it.type < fragmentAllList.size) {
                fragmentList.add(fragmentAllList[it.type])
            }
        }

        tabLayout.setTabSpaceEqual(true)
        // 将fragment装进列表中
        tabLayout.setTabData(tabList as ArrayList<CustomTabEntity>, this, R.id.tabLayoutFrame, fragmentList as ArrayList<Fragment>)
        // Hides the icon on every tab except the filter-condition tab.
        var i = 0
        tabList.forEach {
            if (tabList[i].title != ListType.FILTER_CONDITION_LIST.label) {
                tabLayout.getIconView(i).visibility = View.GONE
            }
            i++
        }
        // Both callbacks toggle the filter panel in the same way and record currentTab, which the
        // filter confirm button reads.
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                currentTab = position
                //过滤tab
                if (tabList[position].title == ListType.FILTER_CONDITION_LIST.label) {
                    filterLayout.visibility = View.VISIBLE
                    initFilterData()
                } else {
                    filterLayout.visibility = View.GONE
                }
            }

            override fun onTabReselect(position: Int) {
                currentTab = position
                //过滤tab
                if (tabList[position].title == ListType.FILTER_CONDITION_LIST.label) {
                    filterLayout.visibility = View.VISIBLE
                    initFilterData()
                } else {
                    filterLayout.visibility = View.GONE
                }
            }
        })

    }

    // Clears the default toolbar title and uses the centred text view instead, hiding the
    // right-hand text and image; immersionBar then fits the status bar to the toolbar and sets
    // dark status text.
    private fun initTitle() {

        toolbar.title = ""
        toolbar.findViewById<TextView>(R.id.textCenterTitle).text = "企业诉求"
        toolbar.findViewById<TextView>(R.id.textRight).visibility = View.GONE
        toolbar.findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)
        immersionBar.titleBar(toolbar).statusBarDarkFont(true, 0.2f).init()
    }

    //重置状态
    private fun resetAppealStatusAndDate() {
        rlFilterStatus1.isSelected = false
        rlFilterStatus2.isSelected = false
        rlFilterStatus3.isSelected = false
        rlFilterStatus4.isSelected = false
        tvFilterStartDate.text = ""
        tvFilterEndDate.text = ""
        startDate = ""
        endDate = ""
        selectedAppealStatus = -1
    }

    //==========  选择状态  ===================
    private fun selectStatusLayout(layout: RelativeLayout, status: Int) {
        rlFilterStatus1.isSelected = false
        rlFilterStatus2.isSelected = false
        rlFilterStatus3.isSelected = false
        rlFilterStatus4.isSelected = false
        layout.isSelected = true
        selectedAppealStatus = status
    }


    /*************************日历相关********************************/
    /**
     * dp转px
     * @param dpValue dp值
     */
    private fun dipToPx(context: Context, dpValue: Float): Int {
        // The added 0.5 rounds to the nearest pixel instead of truncating: 10 dp at a density of
        // 2.75 gives 27.5 + 0.5 = 28.0, which is 28 px.
        val scale: Float = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }


    // The toast shows the rejected day and a message for whichever bound it crossed.
    override fun onSelectOutOfRange(calendar: Calendar, isOutOfMinRange: Boolean) {
        showToast(calendar.toString() + (if (isOutOfMinRange) "小于最小选择范围" else "超过最大选择范围"))
    }

    override fun onCalendarSelectOutOfRange(calendar: Calendar) {
    }

    // Runs for each end of a range pick, with isEnd false for the start and true for the end; a
    // start on the 5th day of month 3 gives startDayText "3月5日".
    override fun onCalendarRangeSelect(calendar: Calendar, isEnd: Boolean) {
        //选中日期的文字与星期，暂未显示
        if (!isEnd) {
            val startDayText = calendar.getMonth().toString() + "月" + calendar.getDay() + "日"
            // The value from getWeek() is used as an index into weekNames, which starts at Sunday (0)
            // and ends at Saturday (6).
            val startWeekText = weekNames[calendar.getWeek()]
        } else {
            val endDayText = calendar.getMonth().toString() + "月" + calendar.getDay() + "日"
            val endWeekText = weekNames[calendar.getWeek()]
        }

    }


    override fun onCalendarInterceptClick(calendar: Calendar, isClick: Boolean) {
        showToast(calendar.toString() + (if (isClick) "拦截不可点击" else "拦截设定为无效日期"))
    }


    // Returns false for every day, so no date is treated as intercepted.
    override fun onCalendarIntercept(calendar: Calendar): Boolean {
        return false
    }

    // Keeps the month title above the calendar in step with scrolling: the year, then 年, then the
    // month, then 月, so month 3 is shown as 3月 after the year.
    override fun onMonthChange(year: Int, month: Int) {
        LogUtils.e("dateRange", "monthChange:  $year - $month")
        tvDateRangeCurrentMonth.text = "$year" + "年" + "$month" + "月"
    }

    /*************************日历相关 end ********************************/
}
