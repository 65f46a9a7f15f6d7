/*
 * Drives the login screen end to end under Robolectric: password form rules, backend refusals,
 * SMS-code login, and WeChat login for a bound and an unbound account. Each test opens
 * LoginActivity through Jobs, taps real views, then polls with Jobs.waitFor until the asynchronous
 * reply shows in LoginUtil, a toast or a fragment. Heard records EventBus codes; only the first
 * test registers it, and close unregisters it and closes every screen Jobs opened.
 */
package com.solrotra.glhtcs

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import backend.Backend
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.widget.TimeButton
import com.solrotra.glhtcs.Jobs.app
import com.solrotra.glhtcs.Jobs.tap
import com.solrotra.glhtcs.Jobs.text
import com.solrotra.glhtcs.login.login.BindPhoneActivity
import com.solrotra.glhtcs.login.login.LoginActivity
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {

    /**
     * EventBus subscriber that appends the code of each MessageEvent it receives, in arrival order
     * and keeping duplicates; the first test checks it for LOGIN_SUCCESS.
     */
    class Heard {
        val codes = mutableListOf<EventCode>()
        @Subscribe
        fun on(event: MessageEvent) {
            codes.add(event.code)
        }
    }

    private val heard = Heard()

    /**
     * Runs after every test, including those that never registered heard.
     */
    @After
    fun close() {
        EventBus.getDefault().unregister(heard)
        Jobs.closeAll()
    }

    /**
     * Records consent and then opens the screen with JUMP_MAIN_KEY set. The first test passes
     * false and expects no next screen after login; the SMS and WeChat tests pass true and expect
     * MainActivity.
     */
    private fun openLogin(jumpMain: Boolean): LoginActivity {
        Jobs.consentGiven()
        return Jobs.open(Intent(app, LoginActivity::class.java).putExtra(LoginActivity.JUMP_MAIN_KEY, jumpMain))
    }

    /** The login button takes no second tap within a second (of the wall clock). */
    private fun aSecondLater() {
        // 1100 ms leaves 100 ms beyond the one-second window, so the next tap counts; Jobs.idle
        // then runs the work that was queued meanwhile.
        Thread.sleep(1100)
        Jobs.idle()
    }

    /**
     * Resets the toast record before the action, so a toast left by an earlier step cannot satisfy
     * the wait; it returns the newest toast text.
     */
    private fun toastAfter(action: () -> Unit): String {
        ShadowToast.reset()
        action()
        Jobs.waitFor("a message") { ShadowToast.getTextOfLatestToast() != null }
        return ShadowToast.getTextOfLatestToast()
    }

    @Test
    fun passwordLoginNeedsTheFormAndPrivacyThenSavesTheSessionAndRemembersThePassword() {
        EventBus.getDefault().register(heard)
        // opened from the "my" tab: no jump_main
        val login = openLogin(jumpMain = false)
        val button = Jobs.loginButton(login)
        // Reads the colour of the button background's current ColorDrawable: grey (color_999999)
        // while disabled, colorPrimary once enabled.
        fun shade() = (button.background.current as ColorDrawable).color
        assertFalse(button.isEnabled) // an empty form
        assertEquals(app.getColor(R.color.color_999999), shade())
        // A username with an empty password still leaves the button disabled.
        Jobs.fillPasswordForm(login, "admin", "")
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.editTextPasswd).setText("Admin@123")
        assertTrue(button.isEnabled)
        assertEquals(app.getColor(R.color.colorPrimary), shade())
        // Tapping the checkbox unchecks privacy, and the button goes off even with a full form.
        // Changing the password while it is off keeps the button disabled.
        tap(login.findViewById<CheckBox>(R.id.checkPrivacyPolicy))
        assertFalse(button.isEnabled)
        login.findViewById<EditText>(R.id.editTextPasswd).setText("Admin@12")
        assertFalse(button.isEnabled)
        // Tapping the label checks the box again, and the correct password is restored before
        // login.
        tap(login.findViewById<TextView>(R.id.checkPrivacyPolicyTv))
        login.findViewById<EditText>(R.id.editTextPasswd).setText("Admin@123")
        val remember = login.findViewById<LinearLayout>(R.id.rememberPwdView)
        // Turns on remember-password; the reopened screen at the end shows it still selected.
        tap(remember)
        assertTrue(remember.isSelected)

        // A successful login stores the user and department info and a last-login time under
        // CACHE_LAST_LOGIN_TIME plus the username. It posts LOGIN_SUCCESS and finishes the screen.
        // Because jump_main was false, nextScreen is null.
        tap(button)
        Jobs.waitFor("the login") { LoginUtil.isLogin() }
        assertEquals("admin", LoginUtil.getUserInfo()!!.username)
        assertEquals("局长", LoginUtil.getUserInfo()!!.postName)
        assertEquals(listOf("营商环境办公室"), LoginUtil.getUserDepartInfo()!!.map { it.departName })
        assertTrue(SharedPreXML(app).getLong(Constants.CACHE_LAST_LOGIN_TIME + "admin") > 0)
        assertTrue(EventCode.LOGIN_SUCCESS in heard.codes)
        assertTrue(login.isFinishing)
        assertNull(Jobs.nextScreen())

        // next time the form is filled in
        Jobs.waitFor("the saved account and password") {
            listOf(Constants.USER_HISTORY, Constants.USER_HISTORY_PWD).all { SharedPreXML(app).getString(it, "").isNotEmpty() }
        }
        // Opened with no jump_main extra at all. The form fills in asynchronously, so the password
        // field is polled before the fields are compared.
        val again: LoginActivity = Jobs.open(Intent(app, LoginActivity::class.java))
        Jobs.waitFor("the filled form") { again.findViewById<EditText>(R.id.editTextPasswd).text.isNotEmpty() }
        assertEquals("admin", again.findViewById<EditText>(R.id.editTextMobile).text.toString())
        assertEquals("Admin@123", again.findViewById<EditText>(R.id.editTextPasswd).text.toString())
        assertTrue(again.findViewById<View>(R.id.rememberPwdView).isSelected)
    }

    @Test
    fun backendRefusalsShowAMessageOrTheAccountHint() {
        val login = openLogin(jumpMain = true)
        // Fills the form, waits out the one-second tap guard, clears the toast record and taps
        // login. It then waits for either outcome: a wrong password answers with a toast, and an
        // account problem answers with the dialog_account_hint fragment.
        fun attempt(username: String, password: String) {
            Jobs.fillPasswordForm(login, username, password)
            aSecondLater()
            ShadowToast.reset()
            tap(Jobs.loginButton(login))
            Jobs.waitFor("the refusal") {
                ShadowToast.getTextOfLatestToast() != null || login.supportFragmentManager.findFragmentByTag("dialog_account_hint") != null
            }
        }
        attempt("admin", "Admin@321")
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast())
        // Each pair maps a username to the hint title the backend's refusal must produce. Tapping
        // the hint's button removes the fragment before the next attempt.
        for ((user, title) in listOf("nobody" to "账户不存在", "zhaoliu" to "账户已注销", "wangwu" to "账户被冻结")) {
            attempt(user, "Secret@123")
            val hint = Jobs.dialog(login, "dialog_account_hint")
            assertEquals(title, hint.text(R.id.tv_account_hint_title))
            assertTrue(hint.text(R.id.tv_account_hint_content).startsWith("抱歉"))
            tap(hint.requireView().findViewById(R.id.tv_account_hint_btn))
            assertNull(login.supportFragmentManager.findFragmentByTag("dialog_account_hint"))
        }
        // After all four refusals there is still no session, and no screen was started.
        assertFalse(LoginUtil.isLogin())
        assertNull(Jobs.nextScreen())
    }

    @Test
    fun smsLoginWithTheIssuedCodeAfterAWrongOneIsRefused() {
        val login = openLogin(jumpMain = true)
        val mobile = login.findViewById<EditText>(R.id.editTextMobileSms)
        val code = login.findViewById<EditText>(R.id.editTextValidateCode)
        val codeButton = login.findViewById<TimeButton>(R.id.buttonValidateCode)
        tap(login.findViewById<CheckBox>(R.id.checkPrivacyPolicy))
        // The code button checks the number locally. An empty field and a 7-digit number each give
        // their own toast, and the button stays enabled.
        assertEquals("请输入手机号码", toastAfter { tap(codeButton) })
        mobile.setText("1380000")
        assertEquals("手机号格式不正确", toastAfter { tap(codeButton) })
        assertTrue(codeButton.isEnabled)

        mobile.setText("13800000002")
        // After a send succeeds, the button turns grey and disabled and shows a countdown ending
        // in the expected suffix. Backend.lastSmsCode then gives the code that was issued for that
        // number.
        assertEquals("发送成功", toastAfter { tap(codeButton) })
        assertFalse(codeButton.isEnabled)
        assertEquals(app.getColor(R.color.color_999999), codeButton.currentTextColor)
        assertTrue(codeButton.text.endsWith("s后重新获取"))
        val issued = Backend.lastSmsCode("13800000002")!!

        code.setText("123")
        // Three digits fail the length check before any request is sent.
        assertEquals("请输入6位验证码", toastAfter { tap(Jobs.loginButton(login)) })
        // Builds a six-digit code that always differs from the issued one, wrapping at a million.
        // For example, 004120 becomes 004121, and 999999 becomes 000000.
        code.setText("%06d".format((issued.toInt() + 1) % 1_000_000))
        aSecondLater()
        assertEquals("验证码错误", toastAfter { tap(Jobs.loginButton(login)) })
        assertFalse(LoginUtil.isLogin())
        // A wrong code leaves no session, and the code button is enabled again.
        assertTrue(codeButton.isEnabled)

        // The issued code logs in as zhangli. With jump_main true, MainActivity follows and the
        // login screen finishes.
        code.setText(issued)
        aSecondLater()
        tap(Jobs.loginButton(login))
        Jobs.waitFor("the login") { LoginUtil.isLogin() }
        assertEquals("zhangli", LoginUtil.getUserInfo()!!.username)
        Jobs.next<MainActivity>()
        assertTrue(login.isFinishing)
    }

    @Test
    fun wechatLoginForABoundAccountAndThroughBindPhoneForANewOne() {
        val login = openLogin(jumpMain = true)
        // The WEIXIN entry in platformInfo supplies the unionid, name and icon the login reads.
        // This unionid belongs to admin, so login goes straight to MainActivity.
        UMShareAPI.platformInfo[SHARE_MEDIA.WEIXIN] = mapOf("unionid" to "wx-union-admin", "name" to "建国", "iconurl" to "")
        tap(login.findViewById<View>(R.id.btnloginByWechat))
        Jobs.waitFor("the WeChat login") { LoginUtil.isLogin() }
        assertEquals("admin", LoginUtil.getUserInfo()!!.username)
        assertEquals(MainActivity::class.java.name, Jobs.nextScreen())

        // Logs out first, then uses a unionid with no account. That leads to BindPhoneActivity,
        // which shows the WeChat name.
        LoginUtil.loginOut(app)
        UMShareAPI.platformInfo[SHARE_MEDIA.WEIXIN] = mapOf("unionid" to "wx-union-liming", "name" to "李明", "iconurl" to "")
        tap(login.findViewById<View>(R.id.btnloginByWechat))
        // The bind screen is only recorded as started, so the test waits for that before Jobs.next
        // builds it.
        Jobs.waitFor("the bind-phone screen") { Jobs.started() == BindPhoneActivity::class.java.name }
        val bind = Jobs.next<BindPhoneActivity>()
        assertEquals("李明", bind.findViewById<TextView>(R.id.textBindUserName).text.toString())
        bind.findViewById<EditText>(R.id.editTextBindMobile).setText("13800000003")
        // Binding needs an SMS code sent to the new number. The code from Backend completes the
        // bind and logs in as liming, and both the bind and login screens finish.
        assertEquals("发送成功", toastAfter { tap(bind.findViewById<TimeButton>(R.id.buttonBindValidateCode)) })
        bind.findViewById<EditText>(R.id.editTextBindCode).setText(Backend.lastSmsCode("13800000003"))
        tap(bind.findViewById<View>(R.id.buttonBind))
        Jobs.waitFor("the bound login") { LoginUtil.isLogin() }
        assertEquals("liming", LoginUtil.getUserInfo()!!.username)
        Jobs.next<MainActivity>()
        assertTrue(bind.isFinishing && login.isFinishing)
    }
}
