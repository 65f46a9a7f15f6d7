/*
 * Walks the app's start screens the way a user meets them, using Jobs to open activities resolved
 * from the manifest and to follow the intents they start. The first start covers consent, denied
 * permissions and a password login into MainActivity, and declining consent kills the process.
 * Later starts are routed by login age against APP_RELOGIN_TIME, and the welcome advert is checked
 * along with its failure message. Further tests cover the three intro pages and open every
 * manifest activity with the extras it needs. After each test Jobs.closeAll destroys the opened
 * screens and signs out, so no state leaks into the next test.
 */
package com.solrotra.glhtcs

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Process
import android.view.View
import android.widget.TextView
import app.net.retrofit.RetrofitClient
import backend.Backend
import cn.jpush.android.api.JPushInterface
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.glhtcs.Jobs.app
import com.solrotra.glhtcs.Jobs.text
import com.solrotra.glhtcs.companyAppeal.AppealDetailActivity
import com.solrotra.glhtcs.guide.GuideActivity
import com.solrotra.glhtcs.guide.WelcomeActivity
import com.youth.banner.Banner
import com.solrotra.glhtcs.home.HomeFragment
import com.solrotra.glhtcs.login.login.LoginActivity
import com.solrotra.glhtcs.notice_message.MessageDetailActivity
import me.nereo.multi_image_selector.MultiImageSelectorActivity
import network.NetworkUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LauncherTest {

    @After
    fun close() = Jobs.closeAll()

    /**
     * The package manager's launch intent, so the test starts whatever activity the manifest marks
     * as launcher.
     */
    private val launcher get() = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    @Test
    fun firstStartAgreesWaitsOutTheCountdownAndLogsInToMain() {
        // Backend must be running before consent, since agreeing builds Retrofit and the login
        // below goes through it.
        Backend.start()
        // a fresh process: only the user's consent may build Retrofit
        RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
        // Cleared so the later check proves that consent led to a JPush registration.
        JPushInterface.registrationId = ""
        val welcome = Jobs.open<WelcomeActivity>(launcher)

        // Jobs.dialog idles first, then finds the dialog fragment by tag, and throws if none is
        // attached.
        val privacy = Jobs.dialog(welcome, "privacy_dialog")
        assertTrue(privacy.text(R.id.tv_dialog_content).startsWith("欢迎使用本应用"))
        Jobs.tap(privacy.requireView().findViewById(R.id.tv_dialog_confirm))
        assertEquals("privacy_ver_1", SharedPreXML(app).getString(app.packageName + "_privacy_ver_1", ""))
        assertTrue(BaseApplication.privacyAgreed)
        // Throws unless consent built Retrofit, so the call alone is the check.
        NetworkUtil.getApi()
        assertTrue(JPushInterface.getRegistrationID(app).isNotEmpty())

        // the system asks for the permissions; this user denies them and the countdown (about 3 s) runs out
        val asked = shadowOf(welcome).lastRequestedPermission
        // Request code 1 is echoed back below, answering the three requested permissions all with
        // DENIED.
        assertEquals(1, asked.requestCode)
        welcome.onRequestPermissionsResult(1, asked.requestedPermissions, IntArray(3) { PackageManager.PERMISSION_DENIED })
        // Denial does not stop the start: the countdown alone must lead to LoginActivity. started
        // only peeks, so next can still take that intent.
        Jobs.waitFor("the countdown") { Jobs.started() == LoginActivity::class.java.name }
        val login = Jobs.next<LoginActivity>()
        assertTrue(login.intent.getBooleanExtra(LoginActivity.JUMP_MAIN_KEY, false))
        // getGlobalVisibleRect returns true only when part of the view is on screen, so the SMS
        // page is the one shown first.
        assertTrue("the first page's mobile field shows", login.findViewById<android.view.View>(R.id.editTextMobileSms).getGlobalVisibleRect(android.graphics.Rect()))
        assertTrue(welcome.isFinishing)

        Jobs.fillPasswordForm(login, "admin", "Admin@123")
        Jobs.tap(Jobs.loginButton(login))
        // The login reply arrives on an io thread; isLogin turning true marks that the token was
        // saved.
        Jobs.waitFor("the login reply") { LoginUtil.isLogin() }
        val main = Jobs.next<MainActivity>()
        assertTrue(login.isFinishing)
        // MainActivity must open on the home tab, with its fragment under tag home and its tab
        // view selected.
        assertTrue(main.supportFragmentManager.findFragmentByTag("home") is HomeFragment)
        assertTrue(main.findViewById<android.view.View>(R.id.layoutHome).isSelected)
    }

    @Test
    fun declineEndsTheApp() {
        val welcome = Jobs.open<WelcomeActivity>(launcher)
        Jobs.tap(Jobs.dialog(welcome, "privacy_dialog").requireView().findViewById(R.id.tv_dialog_cancel))
        // ShadowProcess records the kill by pid, so this proves declining ends this process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
        assertFalse(BaseApplication.privacyAgreed)
    }

    @Test
    fun laterStartFollowsTheThirtyDayRule() {
        // Saves consent for this version and repeats the consented startup, so no privacy dialog
        // is expected on these starts.
        Jobs.consentGiven()
        // With the permissions already granted, no permission result has to be fed in before
        // skipping.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
        // Each start opens the welcome screen, taps skip and returns the started class; nextScreen
        // consumes that intent, so the next start reads a fresh one.
        fun start(): String? {
            val welcome = Jobs.open<WelcomeActivity>(launcher)
            assertTrue(welcome.supportFragmentManager.findFragmentByTag("privacy_dialog") == null)
            Jobs.tap(welcome.findViewById<TextView>(R.id.btnBreak))
            return Jobs.nextScreen()
        }
        // nobody logged in yet
        assertEquals(LoginActivity::class.java.name, start())

        // The sign-in stores the login time under CACHE_LAST_LOGIN_TIME plus the account name,
        // which the checks below move back.
        Jobs.signIn("admin", "Admin@123")
        assertEquals(MainActivity::class.java.name, start())

        // the login is 30 days old: still in force; a day later the user must log in again
        val key = Constants.CACHE_LAST_LOGIN_TIME + "admin"
        val loggedInAt = SharedPreXML(app).getLong(key)
        // Moving the login back by APP_RELOGIN_TIME minus one minute leaves it one minute inside
        // the limit, so the login still holds. One day past the limit, the next start goes to
        // LoginActivity and the session is cleared.
        SharedPreXML(app).setLong(key, loggedInAt - Constants.APP_RELOGIN_TIME + 60_000)
        assertTrue(LoginUtil.checkLoginStatus())
        SharedPreXML(app).setLong(key, loggedInAt - Constants.APP_RELOGIN_TIME - 24 * 3600_000L)
        assertEquals(LoginActivity::class.java.name, start())
        assertFalse(LoginUtil.isLogin())

        // a WeChat login on a device that remembers no account: the same rule
        SharedPreXML(app).setString(Constants.USER_HISTORY_BY_MOBILE, "")
        // With no remembered account, the token is saved without a name, and the age check uses
        // the bare CACHE_LAST_LOGIN_TIME key, set below without a suffix.
        LoginUtil.saveToken(app, "wechat-token")
        assertEquals(MainActivity::class.java.name, start())
        SharedPreXML(app).setLong(Constants.CACHE_LAST_LOGIN_TIME, loggedInAt - Constants.APP_RELOGIN_TIME - 24 * 3600_000L)
        assertEquals(LoginActivity::class.java.name, start())
    }

    @Test
    fun laterStartShowsTheAdvertWhoseTapOpensItsLinkAndAFailedOneOnlyShowsAMessage() {
        Jobs.consentGiven()
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
        // The advert image is set as the view's background, which the wait below inspects.
        val img = Jobs.open<WelcomeActivity>(launcher).findViewById<View>(R.id.img)
        // the stand-in's advert image is 9 x 16
        Jobs.waitFor("the advert image") { (img.background as BitmapDrawable).bitmap.run { width == 9 && height == 16 } }
        // The tap starts WebViewActivity with the advert's link in the url extra;
        // nextStartedActivity consumes it, so started then sees the countdown's LoginActivity.
        Jobs.tap(img)
        val link = shadowOf(app).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, link.component!!.className)
        assertEquals("https://example.com/adv", link.getStringExtra("url"))
        Jobs.waitFor("the countdown") { Jobs.started() == LoginActivity::class.java.name }

        // Only the next sys/adv request fails, carrying this message. nextScreen first drops the
        // LoginActivity intent left from the previous start.
        Backend.failNext("sys/adv", "广告服务暂不可用")
        Jobs.nextScreen()
        Jobs.open<WelcomeActivity>(launcher)
        // A failed advert only shows its message as a toast and must not stop the countdown.
        Jobs.waitFor("the message and the countdown") {
            ShadowToast.getTextOfLatestToast() == "广告服务暂不可用" && Jobs.started() == LoginActivity::class.java.name
        }
    }

    @Test
    fun introPagesEndInMain() {
        // Opened by explicit intent, since the launcher intent leads to the welcome screen.
        val guide = Jobs.open<GuideActivity>(Intent(app, GuideActivity::class.java))
        val banner = guide.findViewById<Banner<*, *>>(R.id.banner)
        val enter = guide.findViewById<View>(R.id.enterLL)
        // realCount counts the intro pages themselves: 3.
        assertEquals(3, banner.realCount)
        assertFalse(enter.isShown)
        // swiped on page by page
        banner.setCurrentItem(banner.currentItem + 1)
        Jobs.idle()
        assertFalse(enter.isShown)
        banner.setCurrentItem(banner.currentItem + 1)
        Jobs.idle()
        // tap asserts the view is shown, so reaching it proves the button appears on the third
        // page.
        Jobs.tap(enter)
        assertEquals(MainActivity::class.java.name, Jobs.nextScreen())
        // Skipping also leads to MainActivity.
        Jobs.tap(guide.findViewById(R.id.btnBreak))
        assertEquals(MainActivity::class.java.name, Jobs.nextScreen())
    }

    @Test
    fun everyManifestActivityOpensWithTheExtrasItsCallersPass() {
        Jobs.consentGiven()
        Jobs.signIn("admin", "Admin@123")
        val api = NetworkUtil.getApi()
        // Records fetched from Backend feed the extras, so detail screens receive objects with
        // real ids.
        val appeal = api.getCompanyAppealList(mapOf("pageNo" to 1, "pageSize" to 1)).blockingFirst().result.records[0]
        val voter = api.getVoterMessageList(mapOf("pageNo" to 1, "pageSize" to 1)).blockingFirst().result.records[0]
        // a read message: opening it changes nothing in the stand-in's store
        val message = api.getPersonalMessageList(mapOf("pageNo" to 1, "pageSize" to 10)).blockingFirst().result.records.first { it.readFlag == 1 }
        // Keys are class names relative to com.solrotra.glhtcs unless they already name another
        // package; each value fills the intent with what that screen reads.
        val extras = mapOf<String, Intent.() -> Unit>(
            "guide.WelcomeActivity" to {},
            "LoadResActivity" to {},
            "guide.GuideActivity" to {},
            "login.login.LoginActivity" to { putExtra(LoginActivity.JUMP_MAIN_KEY, true) },
            "login.login.BindPhoneActivity" to {
                // BindPhoneActivity reads its profile from a bundle nested under userInfoBundle.
                putExtra("userInfoBundle", Bundle().apply {
                    putString("unionId", "wx-new"); putString("userName", "微信用户"); putString("headPicUrl", "")
                    putBoolean(LoginActivity.JUMP_MAIN_KEY, true)
                })
            },
            "MainActivity" to { putExtra("type", 2) },
            "WebViewActivity" to { putExtra("url", "http://127.0.0.1/notice.html"); putExtra("title", "通知") },
            "companyAppeal.CompanyAppealActivity" to {},
            "companyAppeal.CompanyAppealBakActivity" to {},
            "companyAppeal.AppealDetailActivity" to {
                putExtra(AppealDetailActivity.getBundleKey(), Bundle().apply { putParcelable(AppealDetailActivity.getParcelableKey(), appeal) })
            },
            "companyAppeal.AppealAgreeHandlerActivity" to {
                putExtra("appeal_id", appeal.id); putExtra("appeal_current_process_id", appeal.currentProcessId)
                putExtra("company_appeal_company", appeal.companyName); putExtra("company_appeal_content", appeal.appealContent)
            },
            "companyAppeal.AppealEvaluateActivity" to {
                putExtra(AppealDetailActivity.getBundleKey(), Bundle().apply { putParcelable(AppealDetailActivity.getParcelableKey(), appeal) })
            },
            "statistics.StatisticsActivity" to {},
            "liuyan.LiuyanSearchActivity" to {},
            "liuyan.LiuyanDetailActivity" to {
                putExtra("voterMessageBundle", Bundle().apply { putParcelable("voterMessage", voter); putInt("liuyanStatus", 0) })
            },
            "notice_message.MessageActivity" to {},
            "notice_message.MessageDetailActivity" to {
                putExtra(MessageDetailActivity.EXTRA_BUNDLE, Bundle().apply { putParcelable(MessageDetailActivity.EXTRA_MESSAGE, message) })
            },
            "notice_message.MessageWebViewDetailActivity" to {
                putExtra("url", Constants.BASE_HOST + "sys/message/page/" + message.id); putExtra("title", message.title)
                putExtra("id", message.id); putExtra("type", 0); putExtra("readFlag", message.readFlag)
            },
            "jpush.NotificationOpenActivity" to {
                // The appeal id sits in a JSON string nested inside the JSON payload, hence the
                // escaped quotes.
                putExtra("JMessageExtra", """{"msg_id":"m1","rom_type":0,"n_title":"诉求","n_content":"新诉求","n_extras":{"json":"{\"busType\":1,\"busId\":\"${appeal.id}\"}"}}""")
            },
            "wxapi.WXEntryActivity" to {},
            "com.solrotra.commonlibrary.base.ViewPagerPhotoActivity" to {
                putStringArrayListExtra("imgList", arrayListOf(Constants.BASE_HOST + "sys/common/static/none.png")); putExtra("position", 0)
            },
            "com.solrotra.commonlibrary.base.BaseWebViewActivity" to { putExtra("url", "http://127.0.0.1/notice.html") },
            "me.nereo.multi_image_selector.MultiImageSelectorActivity" to {
                putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, false); putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, 3)
                putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, MultiImageSelectorActivity.MODE_MULTI)
            }
        ).mapKeys { (name, _) -> if (name.contains(".solrotra.") || name.startsWith("me.")) name else "com.solrotra.glhtcs.$name" }

        // Comparing the sorted lists fails the test whenever a manifest activity has no entry
        // here, or an entry names no declared activity.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities.map { it.name }
        assertEquals(declared.sorted(), extras.keys.sorted())
        for ((name, put) in extras) {
            // setClassName builds an explicit intent, and Jobs.open resolves it through the
            // manifest before bringing the screen up.
            val screen = Jobs.open<android.app.Activity>(Intent().setClassName(app, name).apply(put))
            assertEquals(name, screen.javaClass.name)
        }
        // No opening, not even the login or bind-phone screen, may end the session signed in
        // above.
        assertTrue(LoginUtil.isLogin())
    }
}
