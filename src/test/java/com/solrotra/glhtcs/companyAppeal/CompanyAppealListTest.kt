/*
 * Drives the company appeal list screens under Robolectric against the Backend server, after
 * logging in through AppealSteps with a chosen menu. Each test opens CompanyAppealActivity or
 * CompanyAppealBakActivity and switches tabs by tapping the CommonTabLayout or paging the
 * ViewPager. It then waits with until() for the asynchronous replies before checking the row ids
 * in the shown ListFragment's adapter and the visible texts. Lists are also checked against the
 * page-one cache kept in SharedPreXML under CACHE_COMPANY_APPEAL plus the list type code,
 * including when the address is unreachable or the backend fails the next request. logOut tears
 * down any opened screen, rebuilds Retrofit against the backend and logs out, so the next test
 * inherits none of them.
 */
package com.solrotra.glhtcs.companyAppeal

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.model.ListType
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.flyco.tablayout.CommonTabLayout
import com.flyco.tablayout.SlidingTabLayout
import com.haibin.calendarview.CalendarView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.companyAppeal.AppealSteps.ALL_LISTS
import com.solrotra.glhtcs.companyAppeal.AppealSteps.ids
import com.solrotra.glhtcs.companyAppeal.AppealSteps.login
import com.solrotra.glhtcs.companyAppeal.AppealSteps.retrofitOn
import com.solrotra.glhtcs.companyAppeal.AppealSteps.shownList
import com.solrotra.glhtcs.companyAppeal.AppealSteps.texts
import com.solrotra.glhtcs.companyAppeal.AppealSteps.until
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class CompanyAppealListTest {

    /**
     * The controller is built lazily, so a test can log in, seed the cache or change the Retrofit
     * address before the activity exists; open() then runs it through setup.
     */
    private val screens by lazy { Robolectric.buildActivity(CompanyAppealActivity::class.java) }
    /**
     * Set only by open(), so logOut tears down only a screen that was set up; the bak screen tests
     * build and destroy their own controller instead.
     */
    private var opened = false

    private fun open(): CompanyAppealActivity = screens.setup().get().also { opened = true }

    @After
    fun logOut() {
        // The screen is destroyed before Retrofit is rebuilt and the login is cleared.
        if (opened) screens.pause().stop().destroy()
        // A test that pointed Retrofit at an unreachable address gets it rebuilt against the
        // backend here.
        retrofitOn(Backend.start())
        LoginUtil.loginOut()
    }

    /**
     * The tab layout's first child holds one view per tab, counted from 0. Clicking one and idling
     * the main looper lets the fragment switch finish before the caller reads shownList.
     */
    private fun tap(screen: CompanyAppealActivity, tab: Int) {
        (screen.findViewById<CommonTabLayout>(R.id.tabLayout).getChildAt(0) as ViewGroup).getChildAt(tab).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * True once 暂无内容 is among the visible texts of the content frame; texts skips views that are
     * not VISIBLE, so a hidden empty view does not count.
     */
    private fun emptyViewShown(list: ListFragment) = "暂无内容" in texts(list.requireView().findViewById<FrameLayout>(R.id.layoutContent))

    @Test
    fun withoutAMenuTheTabsArePendingAndReviewAndEachLoadsItsOwnList() {
        login("zhangli", "Zhangli@123", emptyList())
        val screen = open()
        val tabs = screen.findViewById<CommonTabLayout>(R.id.tabLayout)
        // With the empty menu passed to login, the screen shows only these two tabs, in this
        // order.
        assertEquals(listOf("待处理", "待阅"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })

        // The adapter data starts as null, so non-null ids mean the first reply has been bound.
        until { ids(shownList(screen)) != null }
        assertEquals(listOf("a3", "a8"), ids(shownList(screen)))
        assertTrue(texts(shownList(screen).requireView()).containsAll(listOf("恒远精密机械厂", "技术工人招聘难", "人才招聘")))

        tap(screen, 1)
        val review = shownList(screen)
        // This user gets no rows on the review tab: the empty view appears and the adapter data
        // stays null.
        until { emptyViewShown(review) }
        assertEquals(null, ids(review))

        // the toolbar's back arrow leaves the screen
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.filterIsInstance<ImageButton>().single().performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun pageOneIsCachedAndShownFirstThenRefreshedAndPaged() {
        login("zhangli", "Zhangli@123", emptyList())
        val app = BaseApplication.app
        // Seeds the pending list's page-one cache with the single row a8 before the screen opens.
        // It uses the same key the test reads back later.
        SharedPreXML(app).setString(Constants.CACHE_COMPANY_APPEAL + ListType.PENDING_LIST.code, """[{"id":"a8","companyName":"缓存企业"}]""")
        // 网络不通：先显示缓存的第一页，请求失败时提示并保留
        retrofitOn("http://127.0.0.1:9/api/")
        // With Retrofit pointed at that address the first load fails, so the test waits for both a
        // toast and the cached row a8 still being shown.
        val screen = open()
        val list = shownList(screen)
        until { ShadowToast.shownToastCount() > 0 && ids(list) == listOf("a8") }
        assertTrue("缓存企业" in texts(list.requireView()))

        retrofitOn(Backend.start())
        // onRefresh is called directly after Retrofit is rebuilt against the backend; the reply
        // replaces the cached row with a3 and a8.
        list.onRefresh()
        until { ids(list) == listOf("a3", "a8") }
        // The cache is rewritten asynchronously, so it is polled until it holds a title from the
        // backend's reply.
        until { SharedPreXML(app).getString(Constants.CACHE_COMPANY_APPEAL + ListType.PENDING_LIST.code, "").contains("技术工人招聘难") }

        Backend.failNext("appeal/list", "服务器繁忙") // a pull that fails: load more still starts, on page 2
        val pull = list.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoRefresh starts the pull. The failed reply must toast and bring the layout back to
        // RefreshState.None before load more is tried.
        pull.autoRefresh()
        until { ShadowToast.showedToast("服务器繁忙") && pull.state == RefreshState.None }
        // autoLoadMore returns true only if the layout accepted it. The backend has no second
        // page, so the footer shows the library's nothing-more text.
        assertTrue(pull.autoLoadMore())
        val footer = app.getString(com.scwang.smart.refresh.footer.classics.R.string.srl_footer_nothing)
        until { footer in texts(list.requireView()) }
        // Neither the failed refresh nor the empty page 2 changes the rows already shown.
        assertEquals(listOf("a3", "a8"), ids(list))
    }

    /** Taps the day in the month grid the calendar shows (it starts on the Sunday before the month's first day). */
    private fun tapDay(screen: CompanyAppealActivity, shown: YearMonth, day: LocalDate) {
        val month = screen.findViewById<CalendarView>(R.id.mCalendarView).getChildAt(0)
        // The month view is measured at 700 px wide with free height, laid out and drawn into a
        // bitmap, so its cells have a size before the taps arrive.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        month.layout(0, 0, 700, month.measuredHeight)
        month.draw(Canvas(Bitmap.createBitmap(700, month.measuredHeight, Bitmap.Config.ARGB_8888)))
        // Index of the day in the grid, counted from the Sunday that starts it. dayOfWeek.value %
        // 7 is 0 for Sunday and 1 to 6 for Monday to Saturday. If the 1st is a Wednesday (3), the
        // grid starts 3 days earlier, so the 10th gets index 12.
        val index = (day.toEpochDay() - shown.atDay(1).let { it.minusDays(it.dayOfWeek.value % 7L) }.toEpochDay()).toInt()
        // Seven columns of 100 px fill the 700 px width and the tap goes to the cell centre: index
        // 12 is column 5, so x = 550.
        val x = (index % 7 + 0.5f) * 100
        // Six rows share the measured height; index 12 is in row 1, so y is 1.5 sixths of that
        // height.
        val y = (index / 7 + 0.5f) * month.measuredHeight / 6
        val now = SystemClock.uptimeMillis()
        // A down and an up at the same time and place act as one tap.
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun filterConfirmReloadsTheFilterTabWithStatusAndDatesAndResetClearsThem() {
        // The admin menu is all six lists plus 筛选, so tab index 6 is the filter tab and opens the
        // filter panel.
        login("admin", "Admin@123", ALL_LISTS + "筛选")
        val screen = open()
        tap(screen, 6)
        val panel = screen.findViewById<View>(R.id.filterLayout)
        assertEquals(View.VISIBLE, panel.visibility)
        val list = shownList(screen)
        // Without a filter the filter tab lists eight rows.
        until { ids(list)?.size == 8 }

        // The range runs from a week ago to today; its start may fall in the previous month.
        val from = LocalDate.now().minusDays(7)
        screen.findViewById<View>(R.id.llFilterStartDate).performClick()
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dateRangeLayout).visibility)
        val now = YearMonth.now()
        val label = screen.findViewById<TextView>(R.id.tvDateRangeCurrentMonth)
        screen.findViewById<View>(R.id.tvDateRangeReduce).performClick()
        assertEquals("${now.minusMonths(1).year}年${now.minusMonths(1).monthValue}月", label.text.toString())
        // The calendar is stepped back one month and then forward again, and the start day is
        // tapped in whichever of the two months holds it.
        if (YearMonth.from(from) != now) tapDay(screen, now.minusMonths(1), from)
        screen.findViewById<View>(R.id.tvDateRangeIncrease).performClick()
        assertEquals("${now.year}年${now.monthValue}月", label.text.toString())
        if (YearMonth.from(from) == now) tapDay(screen, now, from)
        tapDay(screen, now, LocalDate.now())
        screen.findViewById<View>(R.id.tvDateRangeConfirm).performClick()
        val yyyyMMdd = DateTimeFormatter.BASIC_ISO_DATE
        // Confirming writes both dates in yyyyMMdd form, which matches BASIC_ISO_DATE, and hides
        // the range panel.
        assertEquals(from.format(yyyyMMdd), screen.findViewById<TextView>(R.id.tvFilterStartDate).text.toString())
        assertEquals(LocalDate.now().format(yyyyMMdd), screen.findViewById<TextView>(R.id.tvFilterEndDate).text.toString())
        assertEquals(View.GONE, screen.findViewById<View>(R.id.dateRangeLayout).visibility)

        screen.findViewById<View>(R.id.rlFilterStatus3).performClick() // 已答复
        screen.findViewById<View>(R.id.tvFilterConfirm).performClick()
        assertEquals(View.GONE, panel.visibility)
        // Confirming the panel hides it and reloads the same list fragment with the status and
        // range; only a4 is left.
        until { ids(list) == listOf("a4") }

        tap(screen, 6) // 已驳回 in the same days: none, and the empty view covers the old row
        screen.findViewById<View>(R.id.rlFilterStatus4).performClick()
        screen.findViewById<View>(R.id.tvFilterConfirm).performClick()
        until { emptyViewShown(list) }
        // The old row view is still a child of the RecyclerView. A tap at its centre is sent
        // through the content frame, so whichever view lies on top there receives it.
        val row = list.requireView().findViewById<RecyclerView>(R.id.recycleView).getChildAt(0)
        val content = list.requireView().findViewById<FrameLayout>(R.id.layoutContent)
        val t = SystemClock.uptimeMillis()
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
            content.dispatchTouchEvent(MotionEvent.obtain(t, t, it, row.width / 2f, row.height / 2f, 0))
        }
        shadowOf(Looper.getMainLooper()).idle()
        // The tap starts no activity.
        assertEquals(null, shadowOf(screen).nextStartedActivity)

        tap(screen, 6) // 再点“筛选”：重置后不限状态与日期
        assertEquals(View.VISIBLE, panel.visibility)
        screen.findViewById<View>(R.id.tvFilterReset).performClick()
        // Reset empties the start date; confirming then reloads all eight rows.
        assertEquals("", screen.findViewById<TextView>(R.id.tvFilterStartDate).text.toString())
        screen.findViewById<View>(R.id.tvFilterConfirm).performClick()
        until { ids(list)?.size == 8 }
    }

    @Test
    fun bakScreenFillsItsFirstTabFromThePrefetchedCache() {
        login("admin", "Admin@123", ALL_LISTS)
        val bak = Robolectric.buildActivity(CompanyAppealBakActivity::class.java).setup()
        val screen = bak.get()
        val tabs = screen.findViewById<SlidingTabLayout>(R.id.tabLayout)
        // The bak screen uses a SlidingTabLayout with two tabs, 待处理 first.
        assertEquals(listOf("待处理", "所有诉求"), (0 until tabs.tabCount).map { tabs.getTitleView(it).text.toString() })
        val cacheKey = Constants.CACHE_COMPANY_APPEAL + ListType.PENDING_LIST.code
        // Waits until the screen's own fetch has written the pending cache. Then every id on the
        // first tab must appear quoted in the cached JSON.
        until { SharedPreXML(BaseApplication.app).getString(cacheKey, "").isNotEmpty() }
        val first = shownList(screen)
        until { ids(first) != null }
        ids(first)!!.forEach { assertTrue(SharedPreXML(BaseApplication.app).getString(cacheKey, "").contains("\"$it\"")) }

        // Moving the ViewPager to page 1 shows the second list, which loads all eight rows.
        screen.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        val second = shownList(screen)
        until { ids(second)?.size == 8 }
        bak.pause().stop().destroy()
    }

    @Test
    fun bakScreenFirstTabLoadsItsListWhenThePrefetchFails() {
        login("admin", "Admin@123", ALL_LISTS)
        Backend.failNext("appeal/list", "服务器繁忙") // one of the two requests for the first tab
        val bak = Robolectric.buildActivity(CompanyAppealBakActivity::class.java).setup()
        // Even with one request failing, the first tab ends up showing a1 and a2.
        until { ids(shownList(bak.get())) == listOf("a1", "a2") }
        bak.pause().stop().destroy()
    }
}
