/*
 * Feeds JPush intents to PushMessageReceiver and to NotificationOpenActivity, then checks the
 * effects. These are the unread count and launcher badge, sticky EventBus notices, the saved
 * registration id, tag and alias logs, reported opens, and which activity starts next. Before each
 * test, logIn sends Rx io work to the trampoline scheduler, starts the backend, rebuilds Retrofit
 * and signs in. Afterwards, logOut resets the login, sticky events, registration ids,
 * LiuyanFragment.currentTab and the Rx hooks the tests touch. extras() wraps the payload as a JSON
 * string under the key json, and push() idles the main looper so the receiver's work is done
 * before assertions.
 */
package com.solrotra.glhtcs.jpush

import android.content.Intent
import android.os.Looper
import android.view.View
import backend.Backend
import com.solrotra.glhtcs.Jobs
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.JPushMessage
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.companyAppeal.AppealDetailActivity
import com.solrotra.glhtcs.liuyan.LiuyanFragment
import com.solrotra.glhtcs.login.login.LoginActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class PushTest {

    /**
     * Read on each use, so it is the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // 网络请求在调用线程上同步完成，回调经主线程 looper 送达
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Backend.start()
        // Retrofit is rebuilt after the backend starts and before signing in.
        BaseApplication.app.builderRetrofit()
        Jobs.signIn("admin", "Admin@123")
    }

    @After
    fun logOut() {
        LoginUtil.loginOut()
        EventBus.getDefault().removeAllStickyEvents()
        JPushInterface.registrationId = ""
        Constants.JPUSH_REGISTER_ID = ""
        LiuyanFragment.currentTab = 0
        RxJavaPlugins.reset()
    }

    /** busType 1：诉求（busId、anntId），5：选民留言（busSubType 501 为督办） */
    private fun extras(vararg pairs: Pair<String, Any>) = JSONObject().put("json", JSONObject(mapOf(*pairs)).toString()).toString()

    /** JPush 把推送交给应用的接收器 */
    private fun push(intent: Intent) {
        // setClass makes the broadcast explicit to PushMessageReceiver. Idling the main looper
        // runs onReceive and anything it posts before the test asserts.
        app.sendBroadcast(intent.setClass(app, PushMessageReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The message id defaults to msg-1, and alert carries the notification text.
     */
    private fun push(action: String, extras: String, alert: String? = null, msgId: String = "msg-1") = push(Intent(action)
        .putExtra(JPushInterface.EXTRA_MSG_ID, msgId).putExtra(JPushInterface.EXTRA_ALERT, alert).putExtra(JPushInterface.EXTRA_EXTRA, extras))

    /**
     * Takes the badge_count extra of the latest BADGE_COUNT_UPDATE broadcast; -1 means the extra
     * was missing.
     */
    private fun lastBadge() = shadowOf(app).broadcastIntents.last { it.action == "android.intent.action.BADGE_COUNT_UPDATE" }.getIntExtra("badge_count", -1)

    /**
     * Pops the next recorded activity start, so each call consumes one.
     */
    private fun started(): Intent = shadowOf(app).nextStartedActivity

    @Test
    fun anArrivalRaisesTheBadgeAndAnInstructionNeedingNoHandlingIsNoticedOnce() {
        // The unread count is static and logOut does not reset it, so it is compared with its
        // value before the push.
        val before = BaseApplication.unreadMsgCount
        val instruction = "领导批示：该诉求无需处理"
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras("busType" to 1, "busId" to "a4"), instruction)
        assertEquals(before + 1, BaseApplication.unreadMsgCount)
        assertEquals(before + 1, lastBadge())
        val notice = EventBus.getDefault().getStickyEvent(MessageEvent::class.java)
        assertEquals(EventCode.LEADER_APPEAL_COMMAND_NOTICE, notice.code)
        assertEquals(instruction, notice.data)
        // The receiver also records in SharedPreXML that this instruction notice was raised.
        assertTrue(SharedPreXML(app).getBoolean(Constants.CACHE_LEADER_APPEAL_COMMAND, false))

        // 第二条同样的批示不再提示；未登录时角标清零
        EventBus.getDefault().removeAllStickyEvents()
        LoginUtil.loginOut()
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras("busType" to 1, "busId" to "a5"), instruction)
        // The second identical instruction raises no sticky notice. The unread count still rises,
        // but with no login the badge is set to 0.
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent::class.java))
        assertEquals(before + 2, BaseApplication.unreadMsgCount)
        assertEquals(0, lastBadge())
    }

    @Test
    fun theRegistrationIdIsSavedAndTagAndAliasResultsReachTheHelper() {
        // A registration broadcast stores its id both in Constants and in SharedPreXML.
        push(Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-9"))
        assertEquals("reg-9", Constants.JPUSH_REGISTER_ID)
        assertEquals("reg-9", SharedPreXML(app).getString(Constants.JPUSH_REGISTER_ID_XML, ""))

        val receiver = PushMessageReceiver()
        // Empty results go straight to the callbacks, and the helper logs a success line for tag
        // and for alias under its own tag.
        receiver.onTagOperatorResult(app, JPushMessage())
        receiver.onAliasOperatorResult(app, JPushMessage())
        val logs = ShadowLog.getLogsForTag("JIGUANG-TagAliasHelper").map { it.msg }
        assertTrue(logs.any { it.startsWith("tag 操作成功") } && logs.any { it.startsWith("alias 操作成功") })
    }

    @Test
    fun anOpenedAppealShowsItsDetailOrLoginFirstAndTheOpenIsReported() {
        // Logged in, opening an appeal starts AppealDetailActivity with its busId and reports
        // msg-a as opened.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras("busType" to 1, "busId" to "a4", "anntId" to "n-1"), msgId = "msg-a")
        val detail = started()
        assertEquals(AppealDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("a4", detail.getStringExtra(AppealDetailActivity.getExtraBusIdKey()))
        assertEquals("msg-a", JPushInterface.reportedOpenedMsgIds.last())
        // The started intent is then used to build the detail screen, which must load without
        // finishing.
        val screen = Robolectric.buildActivity(AppealDetailActivity::class.java, detail).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(!screen.get().isFinishing)
        screen.destroy()

        LoginUtil.loginOut()
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras("busType" to 1, "busId" to "a4"), msgId = "msg-b")
        val login = started()
        assertEquals(LoginActivity::class.java.name, login.component!!.className)
        // Logged out, the same open starts LoginActivity with jump_main set instead of the detail.
        assertTrue(login.getBooleanExtra("jump_main", false))
    }

    @Test
    fun anOpenedVoterMessageOpensMainOnTheVoterTabAlsoWhenTheAppWasNotRunning() {
        // busType 5 with busSubType 501 starts MainActivity; the test builds Main from that intent
        // alone, with no screen already running.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras("busType" to 5, "busSubType" to "501"))
        val start = started()
        assertEquals(MainActivity::class.java.name, start.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, start).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // Main opened this way selects layoutLiuyan, sets LiuyanFragment.currentTab to 1 and
        // leaves no sticky event.
        assertTrue(main.get().findViewById<View>(R.id.layoutLiuyan).isSelected)
        assertEquals(1, LiuyanFragment.currentTab)
        assertNull(EventBus.getDefault().getStickyEvent(MessageEvent::class.java))
        main.pause().stop().destroy()
    }

    @Test
    fun aVendorChannelOpenWithJMessageExtraGoesTheSameWayAndIsReported() {
        // Builds the JMessageExtra JSON a vendor channel passes and opens NotificationOpenActivity
        // with it. The activity must finish at once, and the helper returns the intent it started.
        fun open(extras: String): Intent {
            val msg = JSONObject().put("msg_id", "msg-v").put("rom_type", 2).put("n_title", "新诉求").put("n_extras", extras)
            val screen = Robolectric.buildActivity(NotificationOpenActivity::class.java,
                Intent(app, NotificationOpenActivity::class.java).putExtra("JMessageExtra", msg.toString())).setup()
            assertTrue(screen.get().isFinishing)
            return started()
        }
        val detail = open(extras("busType" to 1, "busId" to "a4"))
        assertEquals(AppealDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("a4", detail.getStringExtra(AppealDetailActivity.getExtraBusIdKey()))
        assertEquals("msg-v", JPushInterface.reportedOpenedMsgIds.last())
        // The rom_type 2 from the JSON is reported as a byte.
        assertEquals(2.toByte(), JPushInterface.reportedOpenedRomTypes.last())

        assertEquals(MainActivity::class.java.name, open(extras("busType" to 5)).component!!.className)
        // For busType 5 without a sub-type, a sticky MessageEvent with data 0 is left for Main.
        assertEquals(0, EventBus.getDefault().getStickyEvent(MessageEvent::class.java).data)

        LoginUtil.loginOut()
        // Logged out, the vendor path also leads to LoginActivity.
        assertEquals(LoginActivity::class.java.name, open(extras("busType" to 1, "busId" to "a4")).component!!.className)
    }
}
