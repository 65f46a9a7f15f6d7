/*
 * Exercises MainActivity's tabs, the app-wide EventBus events, the back-key exit, login from the
 * my tab, logout and an expired token. The tabs are fragments tagged "home", "liuyan" and "my";
 * the tab and view helpers look them up in the fragment manager. Tests sign in through Jobs or the
 * login screen, then poll Backend and the views with Jobs.waitFor, because the push binding and
 * the permission fetch finish asynchronously. close closes every screen Jobs opened.
 */
package com.solrotra.glhtcs

import android.content.Intent
import android.net.Uri
import android.os.Process
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import backend.Backend
import cn.jpush.android.api.JPushInterface
import com.flyco.tablayout.CommonTabLayout
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.Jobs.app
import com.solrotra.glhtcs.Jobs.tap
import com.solrotra.glhtcs.Jobs.text
import com.solrotra.glhtcs.companyAppeal.CompanyAppealActivity
import com.solrotra.glhtcs.login.login.LoginActivity
import com.solrotra.glhtcs.notice_message.MessageActivity
import com.solrotra.glhtcs.statistics.StatisticsActivity
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainJobsTest {

    @After
    fun close() = Jobs.closeAll()

    /**
     * Adds the "type" extra only when one is given. With type 1 the liuyan tab starts selected, as
     * the first test checks.
     */
    private fun openMain(type: Int? = null): MainActivity =
        Jobs.open(Intent(app, MainActivity::class.java).apply { type?.let { putExtra("type", it) } })

    /**
     * Fails the test through !! if no fragment carries the tag.
     */
    private fun MainActivity.tab(tag: String): Fragment = supportFragmentManager.findFragmentByTag(tag)!!

    /**
     * requireView throws if the tab's fragment has no view yet.
     */
    private fun MainActivity.view(tag: String, id: Int): View = tab(tag).requireView().findViewById(id)

    /**
     * Calls onKeyDown directly with a back key-down event, without dispatching it through the
     * window.
     */
    private fun pressBack(main: MainActivity) = main.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))

    @Test
    fun typeExtraPicksTheTabTabsSwitchAndTheAppEventsAreHandled() {
        Jobs.consentGiven()
        Jobs.signIn("zhangli", "Zhangli@123")
        val main = openMain(type = 1)
        assertTrue(main.tab("liuyan").isVisible)
        assertTrue(main.findViewById<View>(R.id.layoutLiuyan).isSelected && !main.findViewById<View>(R.id.layoutHome).isSelected)
        tap(main.findViewById(R.id.layoutMy))
        assertTrue(main.tab("my").isVisible && !main.tab("liuyan").isVisible && main.findViewById<View>(R.id.layoutMy).isSelected)
        tap(main.findViewById(R.id.layoutHome))
        assertTrue(main.tab("home").isVisible && !main.tab("my").isVisible && main.findViewById<View>(R.id.layoutHome).isSelected)

        // A REQUEST_PACKAGE_INSTALL event shows the permission_request dialog with the event's
        // text as its title. Confirming opens the unknown-sources settings for this package.
        EventBus.getDefault().post(MessageEvent(EventCode.REQUEST_PACKAGE_INSTALL, "安装权限", null))
        val install = Jobs.dialog(main, "permission_request")
        assertEquals("安装权限", install.text(R.id.permission_content_title))
        tap(install.requireView().findViewById(R.id.permission_confirm))
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals(Uri.parse("package:" + app.packageName), settings.data)

        // A TO_APP_MARKET event starts a market URI that points at this package.
        EventBus.getDefault().post(MessageEvent(EventCode.TO_APP_MARKET, "应用市场", ""))
        assertEquals(Uri.parse("market://details?id=" + app.packageName), shadowOf(app).nextStartedActivity.data)

        // back once asks, again within 2 s ends the app
        Constants.DOUBLE_CLICK_TIME = 0
        // The first press only shows the exit toast. After 2100 ms the next press falls outside
        // the 2-second window, so it asks again; the third press comes within the window and kills
        // the process.
        pressBack(main)
        assertEquals(app.getString(R.string.exit_app), ShadowToast.getTextOfLatestToast())
        Thread.sleep(2100)
        pressBack(main)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
        pressBack(main)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text measured as drawn
    fun loginFromTheMyTabBindsThePushIdFetchesThePermissionsAndRefreshesTheTabs() {
        Jobs.consentGiven()
        // The registration id exists before login. Backend.pushBinding later reports which user it
        // is bound to.
        val registrationId = JPushInterface.getRegistrationID(app)
        assertTrue(registrationId.isNotEmpty())
        val main = openMain()
        // Logged out: the home appeal entry is hidden, liuyan shows its no-permission view, and
        // the my tab shows the logged-out name.
        assertEquals(View.GONE, main.view("home", R.id.layoutAppealEntry).visibility)
        tap(main.findViewById(R.id.layoutLiuyan))
        assertEquals(View.VISIBLE, main.view("liuyan", R.id.noPermissionView).visibility)
        tap(main.findViewById(R.id.layoutMy))
        assertEquals("未登录", (main.view("my", R.id.textUserName) as TextView).text.toString())

        // Opens LoginActivity without JUMP_MAIN_KEY, so after login it finishes without starting a
        // screen and main stays in front.
        tap(main.view("my", R.id.layoutInfoPanel))
        val login = Jobs.next<LoginActivity>()
        assertFalse(login.intent.hasExtra(LoginActivity.JUMP_MAIN_KEY))
        Jobs.fillPasswordForm(login, "admin", "Admin@123")
        tap(Jobs.loginButton(login))
        // Waits for both the push id to be bound to sys_u1 and the home tab to show the appeal
        // entry that the fetched permissions enable.
        Jobs.waitFor("the push binding and the permissions") {
            Backend.pushBinding(registrationId) == "sys_u1" && main.view("home", R.id.layoutAppealEntry).visibility == View.VISIBLE
        }
        assertTrue(login.isFinishing)
        assertNull(Jobs.nextScreen())
        // The permission lists from the login reply are stored in LoginUtil. The liuyan tab then
        // shows its content with three pages.
        assertEquals(listOf("诉求初筛", "待审批", "待处理", "待阅", "已处理", "诉求列表", "筛选"), LoginUtil.getUserAppealListMenu())
        assertEquals(listOf("处理", "同意处理", "修改处理方式", "批示"), LoginUtil.getUserAppealHandlerAuth())
        assertEquals(listOf("驳回"), LoginUtil.getUserAppealTurningAuth())
        assertEquals(listOf("修改评价"), LoginUtil.getUserAppealEvaluateAuth())
        assertEquals(listOf("选民留言列表"), LoginUtil.getUserPageList())
        assertEquals(listOf("所有留言"), LoginUtil.getUserVoterMessageListMenu())
        assertEquals(View.VISIBLE, main.view("liuyan", R.id.hasPermissionView).visibility)
        assertEquals(3, (main.view("liuyan", R.id.viewPagerLiuyan) as ViewPager).adapter!!.count)
        // Switching away and back to my shows the logged-in username.
        tap(main.findViewById(R.id.layoutHome))
        tap(main.findViewById(R.id.layoutMy))
        assertEquals("admin", (main.view("my", R.id.textUserName) as TextView).text.toString())

        // 企业诉求: a tab for each list, 筛选 last, every title whole
        tap(main.findViewById(R.id.layoutHome))
        tap(main.view("home", R.id.layoutAppealEntry))
        val tabs = Jobs.next<CompanyAppealActivity>().findViewById<CommonTabLayout>(R.id.tabLayout)
        val titles = (0 until tabs.tabCount).map { tabs.getTitleView(it) }
        assertEquals(LoginUtil.getUserAppealListMenu(), titles.map { it.text.toString() })
        titles.forEach { assertEquals(it.text.toString(), 0, it.layout.getEllipsisCount(0)) }
    }

    @Test
    fun homeEntriesTheMyTabItsMessagesRowAndLogout() {
        Jobs.consentGiven()
        val registrationId = JPushInterface.getRegistrationID(app)
        // Signs in before main opens, then waits for the same binding and permissions as a login
        // from the my tab.
        Jobs.signIn("admin", "Admin@123")
        val main = openMain()
        Jobs.waitFor("the permissions") {
            Backend.pushBinding(registrationId) == "sys_u1" && main.view("home", R.id.layoutAppealEntry).visibility == View.VISIBLE
        }
        // Each home entry and the my-tab notice row must start its own activity, which Jobs.next
        // checks and opens.
        tap(main.view("home", R.id.layoutAppealEntry))
        Jobs.next<CompanyAppealActivity>()
        tap(main.view("home", R.id.layoutStatisticsEntry))
        Jobs.next<StatisticsActivity>()

        tap(main.findViewById(R.id.layoutMy))
        assertEquals("admin", (main.view("my", R.id.textUserName) as TextView).text.toString())
        assertEquals("局长", (main.view("my", R.id.textPostName) as TextView).text.toString())
        tap(main.view("my", R.id.superMyNotice))
        Jobs.next<MessageActivity>()

        // Confirming the exit dialog logs out and starts LoginActivity. The push id's binding
        // becomes "0", and the cached menu and department lists read back as null.
        tap(main.view("my", R.id.superExit))
        val exit = Jobs.dialog(main, "exit_dialog")
        assertEquals("确定退出登录？", exit.text(R.id.tvTipsContent))
        tap(exit.requireView().findViewById(R.id.tvTipsConfirm))
        Jobs.waitFor("the logout") { Jobs.started() == LoginActivity::class.java.name }
        assertFalse(LoginUtil.isLogin())
        assertEquals("0", Backend.pushBinding(registrationId))
        // nothing of admin's stays for the next user, not even once the caches are read from storage
        assertNull(LoginUtil.getUserVoterMessageListMenu())
        assertNull(LoginUtil.getUserDepartInfo())

        // with no push id yet, a confirmed exit still ends the session
        Jobs.nextScreen()
        Jobs.signIn("admin", "Admin@123")
        Constants.JPUSH_REGISTER_ID = ""
        JPushInterface.registrationId = ""
        tap(main.view("my", R.id.superExit))
        tap(Jobs.dialog(main, "exit_dialog").requireView().findViewById(R.id.tvTipsConfirm))
        Jobs.waitFor("the second logout") { Jobs.started() == LoginActivity::class.java.name }
        assertFalse(LoginUtil.isLogin())

        // a login reply without departments: a later start reads none back
        LoginUtil.saveUserDepartInfo(departs = null)
        LoginUtil.USER_DEPART_INFO = null
        assertNull(LoginUtil.getUserDepartInfo())
    }

    @Test
    fun anExpiredSessionEndsInTheLoginAndAnInstructionShowsItsDialog() {
        Jobs.consentGiven()
        // The saved token does not match a session, so the start-up calls are refused, the
        // token_expire dialog appears and the session is cleared.
        LoginUtil.saveToken(app, "token-from-an-earlier-session", "admin")
        val main = openMain()
        Jobs.waitFor("the token-expired dialog") { main.supportFragmentManager.findFragmentByTag("token_expire") != null }
        assertFalse(LoginUtil.isLogin())
        // the other start-up call's 401 too: still one dialog
        Thread.sleep(500)
        Jobs.idle()
        assertEquals(1, main.supportFragmentManager.fragments.count { it.tag == "token_expire" })
        // Confirming the dialog leads to LoginActivity. An appeal-command event posted there shows
        // its content in appeal_command_all, and the button removes it.
        tap(Jobs.dialog(main, "token_expire").requireView().findViewById(R.id.tv_dialog_token_expire_confirm))
        val login = Jobs.next<LoginActivity>()

        EventBus.getDefault().post(MessageEvent(EventCode.LEADER_APPEAL_COMMAND_NOTICE, "批示", "请今天内答复企业"))
        val instruction = Jobs.dialog(login, "appeal_command_all")
        assertEquals("请今天内答复企业", instruction.text(R.id.tv_appeal_command_content))
        tap(instruction.requireView().findViewById(R.id.tv_appeal_command_btn))
        assertNull(login.supportFragmentManager.findFragmentByTag("appeal_command_all"))
    }
}
