/*
 * Robolectric tests that drive MainActivity's voter-message tab, its search and detail screens,
 * the filter dialog and the download-complete receiver against the local Backend, with a real
 * login over Retrofit. Each test logs in through start, which clears the old login, starts
 * Backend, rebuilds Retrofit, saves a fresh token and builds MainActivity. Every activity
 * controller is collected in controllers, and closeAndLogOut tears them down in reverse order.
 * Data loaded in the background is only asserted through until, which polls the looper. The
 * helpers read the pager, the list fragment on the current page and its adapter's titles, so
 * assertions name messages by title.
 */
package com.solrotra.glhtcs.liuyan

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.haibin.calendarview.CalendarView
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.base.BaseViewPagerAdapter
import com.solrotra.commonlibrary.base.ViewPagerPhotoActivity
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.domain.VoterMessage
import com.solrotra.commonlibrary.util.CallPhoneUtil
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.widget.dialog.LoadingDialog
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.receiver.DownloadCompleteReceiver
import com.solrotra.glhtcs.widget.dialog.SelectDateRangeDialog
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.URL
import java.time.Duration
import java.time.LocalDate
import java.time.YearMonth
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class LiuyanTest {

    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every activity a test builds is added here so closeAndLogOut can destroy it. The first entry
     * must be MainActivity, because main reads controllers.first().
     */
    private val controllers = mutableListOf<ActivityController<*>>()
    /**
     * Only usable after start has added MainActivity. Before that, first() throws
     * NoSuchElementException.
     */
    private val main get() = controllers.first().get() as MainActivity

    @After
    fun closeAndLogOut() {
        // Reversed, so screens opened later, such as search or detail, are destroyed before the
        // MainActivity that launched them.
        controllers.reversed().forEach { it.pause().stop().destroy() }
        LoginUtil.loginOut()
        // currentTab is set on the class rather than on a fragment instance. Without this reset, a
        // tab chosen by a push in one test would carry over into the next test.
        LiuyanFragment.currentTab = 0
    }

    /** Idles the main looper (frames included) until [done] holds: replies come on Rx io threads, then the main looper. */
    private fun until(what: String, done: () -> Boolean) {
        // 300 rounds give at least 3 s of real sleep for the io threads, and advance the looper
        // clock by 6 s in 20 ms steps, so posted delays and frames within that span run.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (done()) return
            // Idling alone does not wait for other threads, so a short real sleep lets an io
            // thread post its reply before the next round.
            Thread.sleep(10)
        }
        // The message names the condition that was awaited, so a timeout shows which step stalled.
        throw AssertionError("never: $what")
    }

    /** [user] logs in on the backend stand-in and MainActivity starts (on its home tab) and loads the permissions. */
    private fun start(user: String) {
        // Clears any token left by a previous login before a new one is stored.
        LoginUtil.loginOut()
        // Backend.start() also returns the base URL, which the detail test appends static paths
        // to.
        Backend.start()
        // Retrofit is rebuilt after Backend starts and before getApi is called for the login.
        BaseApplication.app.builderRetrofit()
        // The password is the account name with its first letter capitalised plus "@123", so
        // "admin" logs in with "Admin@123".
        val login = """{"username":"$user","password":"${user.replaceFirstChar(Char::uppercaseChar)}@123"}"""
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), login)
        // blockingFirst waits for the login reply on the test thread, so the token is saved before
        // MainActivity is built and the activity starts logged in.
        LoginUtil.saveToken(tokenStr = NetworkUtil.getApi().postLogin(body).blockingFirst().result.token, account = user)
        controllers += Robolectric.buildActivity(MainActivity::class.java).setup()
        // MainActivity fetches the permission lists after setup. Waiting for them lets permission
        // checks in the tab see the loaded lists.
        until("the permission lists") { LoginUtil.getUserPageList() != null }
    }

    /**
     * Throws if the "liuyan" fragment has not been added yet, because the null result is cast to a
     * non-null type.
     */
    private fun liuyan() = main.supportFragmentManager.findFragmentByTag("liuyan") as LiuyanFragment

    /** The second tab of MainActivity, as a tap on it opens it. */
    private fun openTab(user: String): LiuyanFragment {
        start(user)
        main.findViewById<View>(R.id.layoutLiuyan).performClick()
        // The tab switch is committed through the main looper, so the fragment's view exists only
        // after idling.
        until("the voter-message tab") { main.supportFragmentManager.findFragmentByTag("liuyan")?.view != null }
        return liuyan()
    }

    private fun LiuyanFragment.pager() = requireView().findViewById<ViewPager>(R.id.viewPagerLiuyan)
    /**
     * This is whichever page the pager shows now, so it changes when currentItem changes. Tests
     * that need one fixed list keep the returned fragment.
     */
    private fun LiuyanFragment.list() = (pager().adapter as BaseViewPagerAdapter).getItem(pager().currentItem) as LiuyanListFragment
    private fun View.rows() = findViewById<RecyclerView>(R.id.recycleView)
    /**
     * Null while the adapter has no data, so until conditions that compare against a list keep
     * polling until data arrives.
     */
    private fun View.titles() = (rows().adapter as LiuyanSearchAdapter).mData?.map { it.title }
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun View.click(id: Int) = findViewById<View>(id).performClick()
    /**
     * The footer's state is found by searching its TextView children for the srl_footer_nothing
     * string.
     */
    private fun View.noMoreData() = (findViewById<SmartRefreshLayout>(R.id.refreshLayout).refreshFooter as ClassicsFooter)
        .let { footer -> (0 until footer.childCount).any { (footer.getChildAt(it) as? TextView)?.text?.toString() == app.getString(R.string.srl_footer_nothing) } }
    /**
     * ISO yyyy-MM-dd, the same form the filter's date fields show. ymd(0) is today.
     */
    private fun ymd(daysAgo: Long) = LocalDate.now().minusDays(daysAgo).toString()

    /**
     * A DOWN and an UP at the same time and point, which the view handles as a single tap.
     */
    private fun tap(view: View, x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** Taps [date] in the range dialog's month view, first paging to its month with the month buttons. */
    private fun tapDay(dialog: View, date: LocalDate) {
        // Reads the header with the "yyyy年M月" pattern. Only one page step is taken either way, so
        // [date] must lie within one month of the shown month.
        val shown = YearMonth.parse(dialog.text(R.id.tvDateRangeCurrentMonth), DateTimeFormatter.ofPattern("yyyy年M月"))
        if (YearMonth.from(date) < shown) dialog.click(R.id.tvDateRangeReduce)
        if (YearMonth.from(date) > shown) dialog.click(R.id.tvDateRangeIncrease)
        // The first child of the CalendarView is taken as its month grid. Drawing it into an
        // off-screen bitmap runs a drawing pass before it receives the tap.
        val month = dialog.findViewById<CalendarView>(R.id.mCalendarView).getChildAt(0)
        month.draw(Canvas(Bitmap.createBitmap(month.width, month.height, Bitmap.Config.ARGB_8888)))
        // dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so % 7 gives the first day's
        // column, with Sunday as 0. Example: if the 1st is a Wednesday (3), day 10 falls in cell 3
        // + 9 = 12.
        val cell = date.withDayOfMonth(1).dayOfWeek.value % 7 + date.dayOfMonth - 1 // weeks start on Sunday
        // The tap lands in the middle of the cell, assuming 7 columns and 6 rows. Cell 12 is
        // column 5, row 1, so x = 5.5/7 of the width and y = 1.5/6 of the height.
        tap(month, (cell % 7 + 0.5f) * month.width / 7, (cell / 7 + 0.5f) * month.height / 6)
    }

    private fun openDateDialog(tab: LiuyanFragment): View {
        tab.requireView().click(R.id.llFilterStartDate)
        // Waits until the bottom dialog fragment has a laid-out view with a width above zero, so
        // clicks and draws inside it behave as on screen.
        until("the date dialog") { (main.supportFragmentManager.findFragmentByTag("base_bottom_dialog") as? SelectDateRangeDialog)?.view?.width ?: 0 > 0 }
        return main.supportFragmentManager.findFragmentByTag("base_bottom_dialog")!!.requireView()
    }

    @Test
    fun withoutThePagePermissionTheTabShowsTheNoPermissionView() {
        // This account lacks the voter-message page permission.
        val tab = openTab("zhangli").requireView()
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.noPermissionView).visibility)
        assertEquals(View.GONE, tab.findViewById<View>(R.id.hasPermissionView).visibility)
        tab.click(R.id.ivSearch)
        assertEquals("暂无权限", ShadowToast.getTextOfLatestToast())
        // Drains every started activity until nextStartedActivity returns null, and checks that
        // none of them is the search screen.
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.component?.className == LiuyanSearchActivity::class.java.name })
    }

    @Test
    fun aPushOpensTheAskedTabWhetherTheFragmentExistsOrNot() {
        // Only logs in. The voter-message fragment may not exist yet when the push arrives.
        start("liming")
        // TO_LIUYAN_FRAGMENT as a push posts it: the voter-message tab is built on the asked tab
        EventBus.getDefault().post(MessageEvent(EventCode.TO_LIUYAN_FRAGMENT, "点击留言，跳转留言Fragment", 1))
        // The event's last argument, 1, selects the second pager page.
        until("the tab on 公共留言") { liuyan().view != null && liuyan().pager().currentItem == 1 }
        assertEquals(listOf("我的留言", "公共留言"), (0 until 2).map { liuyan().pager().adapter!!.getPageTitle(it) })
        assertEquals(2, liuyan().pager().adapter!!.count)

        // Switching to home hides the voter-message fragment without removing it. The next push,
        // with 0, must show it again on the first page.
        main.findViewById<View>(R.id.layoutHome).performClick()
        EventBus.getDefault().post(MessageEvent(EventCode.TO_LIUYAN_FRAGMENT, "点击留言，跳转留言Fragment", 0))
        until("the tab back on 我的留言") { !liuyan().isHidden && liuyan().pager().currentItem == 0 }
        until("liming's messages") { liuyan().list().requireView().titles() == listOf("小区门口路灯不亮", "农贸市场噪音扰民") }

        // MainActivity posts this after a new login: the tabs are built again and the filter reaches the lists shown
        EventBus.getDefault().post(MessageEvent(EventCode.USER_AUTH_UPDATE, "权限更新", null))
        // Toggling the "to me" filter after the rebuild checks that the filter reaches the new
        // list fragments, not the discarded ones.
        liuyan().requireView().click(R.id.llToMyself)
        until("the new list, to liming") { liuyan().list().isAdded && liuyan().list().requireView().titles()?.size == 2 }
        val shown = (0 until 2).map { (liuyan().pager().adapter as BaseViewPagerAdapter).getItem(it) }.toSet()
        // After the rebuild, the child fragment manager holds exactly the pager's fragments, so no
        // stale list fragment from before is left attached.
        assertEquals(shown, liuyan().childFragmentManager.fragments.filterIsInstance<LiuyanListFragment>().toSet())
    }

    @Test
    fun listPagesTheTabsMessagesAndARowOpensTheDetail() {
        val tab = openTab("admin")
        // This account sees three tabs, where the push test's account sees two.
        assertEquals(3, tab.pager().adapter!!.count)
        // Captured right after the tab opens, before the first reply is delivered.
        val loading = ShadowDialog.getShownDialogs().filterIsInstance<LoadingDialog>().firstOrNull()
        assertTrue("我的留言's first load, on opening the tab, shows the loading dialog", loading != null)
        until("admin's own messages") { tab.list().requireView().titles() == listOf("村道硬化") }
        // The same dialog is dismissed once the first page arrives.
        assertFalse(loading!!.isShowing)
        // Forgets earlier dialogs, so the next check sees only dialogs shown by the third tab's
        // load.
        ShadowDialog.reset()
        tab.pager().currentItem = 2
        // Held because list() follows currentItem. The later steps all act on this one fragment.
        val all = tab.list()
        val titles = listOf("小区门口路灯不亮", "建议增设公交站", "农贸市场噪音扰民", "村道硬化", "老旧小区加装电梯")
        until("all messages") { all.requireView().titles() == titles }
        assertTrue("the list's first load shows the page's loading dialog", ShadowDialog.getShownDialogs().any { it is LoadingDialog })
        all.onLoadMore() // page 2 is empty: no more data, the rows stay
        until("no more data") { all.requireView().noMoreData() }
        assertEquals(titles, all.requireView().titles())
        all.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh() // a pull: page 1 again, more can be loaded
        until("more data again") { !all.requireView().noMoreData() }
        // The next request to voterMessage/list fails with this server message.
        Backend.failNext("voterMessage/list", "服务器繁忙")
        all.onRefresh()
        until("the failed refresh") { ShadowToast.showedToast("服务器繁忙") }
        all.onLoadMore() // still page 2 after the failed refresh
        until("no more data") { all.requireView().noMoreData() }
        assertEquals(titles, all.requireView().titles())
        // Rows appear as children only after a layout pass, so the click waits for the first one.
        until("the first row") { all.requireView().rows().childCount > 0 }

        all.requireView().rows().getChildAt(0).performClick()
        val detail = shadowOf(main).nextStartedActivity
        assertEquals(LiuyanDetailActivity::class.java.name, detail.component!!.className)
        // The detail screen gets the tapped message and the list's status value in one bundle
        // under "voterMessageBundle".
        val bundle = detail.getBundleExtra("voterMessageBundle")!!
        assertEquals("v1", bundle.getParcelable<VoterMessage>("voterMessage")!!.id)
        assertEquals(2, bundle.getInt("liuyanStatus"))
    }

    @Test
    fun filterToMeAndADateRangeReloadTheShownTabAndResetClears() {
        val tab = openTab("admin")
        tab.pager().currentItem = 2 // a swipe: the filter follows the shown tab
        val all = tab.list().requireView()
        until("all messages") { all.titles()?.size == 5 }
        tab.requireView().click(R.id.llToMyself)
        // Toggling llToMyself reloads the shown list with only messages addressed to this account.
        // A second toggle restores the full list.
        until("only messages to admin") { all.titles() == listOf("村道硬化") }
        tab.requireView().click(R.id.llToMyself)
        until("all again") { all.titles()?.size == 5 }

        // no range picked: the selected day (today) is both ends
        tab.requireView().click(R.id.llFilterTimeBtn)
        openDateDialog(tab).click(R.id.tvDateRangeConfirm)
        assertEquals(listOf(ymd(0), ymd(0)), listOf(R.id.tvFilterStartDate, R.id.tvFilterEndDate).map { tab.requireView().text(it) })

        // a range from 4 days ago to today, after paging a month back and forth
        val dialog = openDateDialog(tab)
        // Paging back one month and then forward again must return to the same header.
        val month = dialog.text(R.id.tvDateRangeCurrentMonth)
        dialog.click(R.id.tvDateRangeReduce)
        assertEquals(YearMonth.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyy年M月")), dialog.text(R.id.tvDateRangeCurrentMonth))
        dialog.click(R.id.tvDateRangeIncrease)
        assertEquals(month, dialog.text(R.id.tvDateRangeCurrentMonth))
        // The first tap picks the range start, and the second picks its end.
        tapDay(dialog, LocalDate.now().minusDays(4))
        tapDay(dialog, LocalDate.now())
        dialog.click(R.id.tvDateRangeConfirm)
        assertEquals(listOf(ymd(4), ymd(0)), listOf(R.id.tvFilterStartDate, R.id.tvFilterEndDate).map { tab.requireView().text(it) })
        // Confirming applies the range to the shown list and closes the time panel.
        tab.requireView().click(R.id.tvFilterConfirm)
        // Four days ago through today is 5 days inclusive, and these three messages fall inside
        // that range.
        until("messages of the last 5 days") { all.titles() == listOf("小区门口路灯不亮", "建议增设公交站", "农贸市场噪音扰民") }
        assertEquals(View.GONE, tab.requireView().findViewById<View>(R.id.llFilterTimeView).visibility)

        tab.requireView().click(R.id.tvFilterReset)
        // Reset empties the start date field, so the next confirm loads without a date range.
        assertEquals("", tab.requireView().text(R.id.tvFilterStartDate))
        tab.requireView().click(R.id.tvFilterConfirm)
        until("all again") { all.titles()?.size == 5 }
    }

    @Test
    fun searchCountsHighlightsCallsAndOpensTheDetail() {
        openTab("admin").requireView().click(R.id.ivSearch)
        // Robolectric only records started activities, so the search screen is built from the
        // recorded intent and registered for teardown.
        val screen = Robolectric.buildActivity(LiuyanSearchActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            .also { controllers += it }.get()
        val edit = screen.findViewById<EditText>(R.id.editSearch)
        screen.findViewById<View>(R.id.searchView).performClick()
        // With an empty keyword, the search shows this toast instead of sending a request.
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast())

        edit.setText("小区")
        screen.findViewById<View>(R.id.searchView).performClick()
        val root = screen.window.decorView
        // Waits for both the count bar and a laid-out row, since the rows are needed for the span
        // and click checks.
        until("two results") { root.findViewById<View>(R.id.llSearchCountView).visibility == View.VISIBLE && root.rows().childCount > 0 }
        assertEquals("2", root.text(R.id.tvSearchCount))
        assertEquals(listOf("小区门口路灯不亮", "老旧小区加装电梯"), root.titles())
        val row = root.rows().getChildAt(0)
        val title = row.findViewById<TextView>(R.id.tvTitle).text as Spanned
        val span = title.getSpans(0, title.length, ForegroundColorSpan::class.java).single()
        // One red span covering characters 0 to 2, which is exactly the keyword "小区" at the start
        // of the first title.
        assertEquals(listOf(0, 2, app.getColor(R.color.color_D9251D)), listOf(title.getSpanStart(span), title.getSpanEnd(span), span.foregroundColor))
        screen.onLoadMore()
        until("no more data") { root.noMoreData() }
        assertEquals(2, root.titles()?.size)
        // a failed refresh shows the server's message as it is and keeps the page: load more asks for page 2 again
        Backend.failNext("voterMessage/list", "已有1400人在查询，服务器繁忙")
        screen.onRefresh()
        until("the failed refresh") { ShadowToast.showedToast("已有1400人在查询，服务器繁忙") }
        screen.onLoadMore()
        // The loading dialog closing marks that the reply to the repeated page 2 request has
        // arrived.
        until("its reply") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(2, root.titles()?.size)

        row.findViewById<View>(R.id.tvPhone).performClick()
        // The row's phone view dials that row's number.
        assertEquals("tel:13900000011", shadowOf(screen).nextStartedActivity.data.toString())
        row.performClick()
        val detail = shadowOf(screen).nextStartedActivity
        assertEquals("v1", detail.getBundleExtra("voterMessageBundle")!!.getParcelable<VoterMessage>("voterMessage")!!.id)

        edit.requestFocus()
        screen.findViewById<View>(R.id.ivClear).performClick()
        assertEquals("", edit.text.toString())
        edit.setText("没有这样的留言")
        screen.findViewById<View>(R.id.searchView).performClick()
        // With no match, an EmptyPromptView becomes visible inside layoutContent.
        until("no result") { root.findViewById<FrameLayout>(R.id.layoutContent).let { c -> (0 until c.childCount).any { (c.getChildAt(it) as? com.solrotra.commonlibrary.widget.EmptyPromptView)?.visibility == View.VISIBLE } } }
        screen.findViewById<View>(R.id.ivBack).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun detailOpensImagesAndDownloadsAfterThePermission() {
        val tab = openTab("admin")
        tab.pager().currentItem = 2
        val all = tab.list().requireView()
        until("all messages") { all.titles()?.size == 5 }
        // The row at position 2 may not be laid out until it is scrolled into view. It is then
        // found by its title, because child indexes do not follow adapter positions.
        all.rows().scrollToPosition(2)
        until("the third row") { (0 until all.rows().childCount).any { all.rows().getChildAt(it).text(R.id.tvTitle) == "农贸市场噪音扰民" } }
        (0 until all.rows().childCount).map { all.rows().getChildAt(it) }.first { it.text(R.id.tvTitle) == "农贸市场噪音扰民" }.performClick()
        // Built from the recorded intent, as with the search screen.
        val screen = Robolectric.buildActivity(LiuyanDetailActivity::class.java, shadowOf(main).nextStartedActivity).setup()
            .also { controllers += it }.get()
        val files = screen.findViewById<LinearLayout>(R.id.llSubFiles)
        // The attachment views are added when the detail reply arrives.
        until("the attachments") { files.childCount == 2 }
        val root = screen.window.decorView
        // An empty email field shows the dash placeholder.
        assertEquals(listOf("吴刚", "13900000013", "wugang", "—", "东湖街道", "农贸市场噪音扰民", "李明"),
            listOf(R.id.tvName, R.id.tvPhone, R.id.tvDdAccount, R.id.tvEmail, R.id.tvCompanyName, R.id.tvTitle, R.id.tvRepresentative).map { root.text(it) })
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.llRepresentative).visibility)
        assertEquals(listOf("情况说明.txt", "现场.png"), (0 until files.childCount).map { (files.getChildAt(it) as TextView).text.toString() })

        root.click(R.id.tvPhone)
        assertEquals("tel:13900000013", shadowOf(screen).nextStartedActivity.data.toString())
        files.getChildAt(1).performClick()
        val photos = shadowOf(screen).nextStartedActivity
        assertEquals(ViewPagerPhotoActivity::class.java.name, photos.component!!.className)
        // An image attachment opens the photo viewer with a one-element list holding the full URL,
        // starting at index 0.
        assertEquals(listOf(Backend.start() + "sys/common/static/v3-site.png"), photos.getStringArrayListExtra("imgList"))
        assertEquals(0, photos.getIntExtra("position", -1))

        // the storage permission first, then DownloadManager gets the file
        files.getChildAt(0).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { PackageManager.PERMISSION_GRANTED })
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // Reads the id from the first row of an unfiltered query, which is the only download
        // enqueued in this test.
        val id = manager.query(DownloadManager.Query()).use { it.moveToFirst(); it.getLong(it.getColumnIndex(DownloadManager.COLUMN_ID)) }
        val request = shadowOf(shadowOf(manager).getRequest(id))
        assertEquals("情况说明.txt", request.destination.lastPathSegment)

        // the system downloader's part: fetch from the stand-in, save, mark done, broadcast; MainActivity's receiver reports
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(URL(request.uri.toString()).readBytes())
        assertTrue(File(request.destination.path!!).readText().startsWith("情况说明"))
        // The downloader's success status is set before the broadcast, because the receiver
        // reports according to the status it finds.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        app.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // The receiver registered by MainActivity reports the file name followed by "下载完成".
        until("the download report") { ShadowToast.getTextOfLatestToast() == "情况说明.txt下载完成" }
    }

    @Test
    fun phoneCheckHighlightAndDownloadReportRules() {
        // only a mobile or a landline number dials; the placeholder dash does not
        assertEquals(listOf(true, true, false, false), listOf("13900000011", "010-12345678", "—", "12345").map { StringUtil.isMobile(it) || StringUtil.isPhone(it) })
        // A plain Activity serves as the context for the dialer and the adapter.
        val activity = Robolectric.buildActivity(android.app.Activity::class.java).setup().also { controllers += it }.get()
        CallPhoneUtil.call(activity, "010-12345678")
        // A landline number also starts ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(activity).nextStartedActivity.action)

        // keywords are matched literally, every occurrence, in name and title only; empty fields show a dash
        val message = VoterMessage().apply { userName = "a.b"; title = "xa.bya.b axb"; content = "a.b" }
        val adapter = LiuyanSearchAdapter(mutableListOf(message), "a.b")
        // The holder is created and bound by hand with a detached parent, without any
        // RecyclerView.
        val holder = adapter.onCreateViewHolder(FrameLayout(activity), 0)
        adapter.onBindViewHolder(holder, 0)
        fun spans(id: Int) = (holder.itemView.findViewById<TextView>(id).text as? Spanned)?.let { s ->
            s.getSpans(0, s.length, ForegroundColorSpan::class.java).map { s.getSpanStart(it) to s.getSpanEnd(it) }
        }.orEmpty()
        assertEquals(listOf(1 to 4, 5 to 8), spans(R.id.tvTitle))
        assertEquals(listOf(0 to 3), spans(R.id.tvName))
        assertEquals(emptyList<Pair<Int, Int>>(), spans(R.id.tvContent))
        // The message has no phone number, so the phone field shows the dash.
        assertEquals("—", holder.itemView.text(R.id.tvPhone))

        // the receiver reports a failed download, and ignores other broadcasts
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // A real request is enqueued only so the shadow DownloadManager holds an id and a
        // destination name for the receiver to read.
        val id = manager.enqueue(DownloadManager.Request(android.net.Uri.parse("http://127.0.0.1/x.txt"))
            .setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "附件.txt"))
        shadowOf(shadowOf(manager).getRequest(id)).status = DownloadManager.STATUS_FAILED
        DownloadCompleteReceiver().onReceive(app, Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        assertEquals("附件.txt下载失败", ShadowToast.getTextOfLatestToast())
        // A broadcast with another action is ignored, so only the earlier failure toast has been
        // shown.
        DownloadCompleteReceiver().onReceive(app, Intent("other").putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        assertEquals(1, ShadowToast.shownToastCount())
    }
}
