package com.solrotra.glhtcs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import backend.Backend
import com.google.gson.Gson
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.login.login.LoginActivity
import cn.jpush.android.api.JPushInterface
import com.umeng.socialize.UMShareAPI
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * What the job tests share: the backend stand-in, a user's earlier consent, waiting for replies, and going from
 * screen to screen the way the app goes (the intent it started, resolved through the manifest, brought up).
 */
object Jobs {
    /**
     * Read on every use, so each test gets its own application.
     */
    val app: App get() = RuntimeEnvironment.getApplication() as App
    /**
     * Every controller is kept so that closeAll can destroy the screens, newest first.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Replies arrive on Rx io threads, then on the main looper: idle it until [done] holds (at most 10 s). */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(500) {
            idle()
            if (done()) return
            // Each round spends real time as well as looper time, letting io threads finish.
            Thread.sleep(20)
        }
        throw AssertionError("waited in vain for $what")
    }

    /** A later start: consent was saved by this version before; the stand-in runs and the app built Retrofit on it. */
    fun consentGiven() {
        SharedPreXML(app).setString(app.packageName + "_privacy_ver_" + BaseApplication.privacyVersion, "privacy_ver_1")
        SharedPreXML(app).setString(app.packageName, app.packageManager.getPackageInfo(app.packageName, 0).versionName)
        Backend.start()
        // what BaseApplication.onCreate does when it finds the consent saved
        BaseApplication.privacyAgreed = true
        app.initX5()
        app.initUM()
        // Cleared first, so a registration id can only come from the initJPush call below.
        JPushInterface.registrationId = ""
        app.initJPush()
        // Built last, after Backend.start, so Retrofit points at its URL.
        app.builderRetrofit()
    }

    /** Logs in through the backend as LoginActivity does and saves what it saves. */
    fun signIn(username: String, password: String) {
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"),
            Gson().toJson(mapOf("username" to username, "password" to password)))
        val result = NetworkUtil.getApi().postLogin(body).blockingFirst().result
        LoginUtil.saveToken(app, result.token, username)
        // The post name arrives on the result, not on userInfo, so it is copied across before
        // saving.
        result.userInfo.postName = result.postName
        LoginUtil.saveUserInfo(user = result.userInfo)
        LoginUtil.saveUserDepartInfo(departs = result.departs)
        // The remembered account also decides the key under which the last login time is read.
        SharedPreXML(app).setString(Constants.USER_HISTORY_BY_MOBILE, username)
    }

    /** Brings up the activity [intent] names, as the system does for the manifest's entry. */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T {
        // Fails for an activity the manifest does not declare, as a real start would.
        val info = app.packageManager.resolveActivity(intent, 0) ?: throw AssertionError("not in the manifest: $intent")
        val controller = Robolectric.buildActivity(Class.forName(info.activityInfo.name) as Class<T>, intent)
        // Recorded before setup, so closeAll also ends a screen whose setup threw.
        opened.add(controller)
        controller.setup()
        idle()
        return controller.get()
    }

    /** The screen the app started last, brought up with the intent it was started with. */
    fun <T : Activity> next(): T = open(shadowOf(app).nextStartedActivity ?: throw AssertionError("no screen was started"))

    /** The class of the screen the app started last and has not been brought up yet. */
    fun started(): String? = shadowOf(app).peekNextStartedActivity()?.component?.className

    /**
     * Consumes the started intent without bringing the screen up.
     */
    fun nextScreen(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun dialog(screen: FragmentActivity, tag: String): BaseFragDialog {
        // Idle first: show() commits by posting, so the tag appears only after the looper runs.
        idle()
        return screen.supportFragmentManager.findFragmentByTag(tag) as? BaseFragDialog ?: throw AssertionError("no dialog $tag")
    }

    fun BaseFragDialog.text(id: Int): String = requireView().findViewById<android.widget.TextView>(id).text.toString()

    /** A user's tap: only on a shown, enabled view. */
    fun tap(view: View) {
        assertTrue("tapped a hidden view", view.isShown)
        assertTrue("tapped a disabled view", view.isEnabled)
        view.performClick()
        idle()
    }

    /** On the login screen: the password tab, the account and password typed in, the privacy box ticked. */
    fun fillPasswordForm(login: LoginActivity, username: String, password: String) {
        // Idle after switching so the password page's views are laid out.
        login.findViewById<ViewPager>(R.id.viewPagerLogin).currentItem = 1
        idle()
        login.findViewById<EditText>(R.id.editTextMobile).setText(username)
        login.findViewById<EditText>(R.id.editTextPasswd).setText(password)
        val privacy = login.findViewById<CheckBox>(R.id.checkPrivacyPolicy)
        // A tap toggles the box, so it is tapped only when unchecked.
        if (!privacy.isChecked) tap(privacy)
    }

    fun loginButton(login: LoginActivity): FrameLayout = login.findViewById(R.id.buttonLogin)

    /** Ends every screen a test opened and the session, and forgets what the push and sign-in stand-ins were given. */
    fun closeAll() {
        // runCatching lets one screen that fails to close leave the others to be closed.
        opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }
        opened.clear()
        idle()
        // Session, push ids and share info are static and would carry over into the next test.
        LoginUtil.loginOut(app)
        Constants.JPUSH_REGISTER_ID = ""
        JPushInterface.registrationId = ""
        JPushInterface.reportedOpenedMsgIds.clear()
        JPushInterface.reportedOpenedRomTypes.clear()
        UMShareAPI.platformInfo.clear()
    }
}
