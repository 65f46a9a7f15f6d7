package com.solrotra.glhtcs.companyAppeal

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.net.retrofit.RetrofitClient
import backend.Backend
import com.google.gson.Gson
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.R
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Steps the appeal tests share: a login on the backend stand-in with the menu and rights the app saves, and waiting for replies. */
object AppealSteps {

    /**
     * Every list menu entry. Tests append "筛选" when they need the filter tab.
     */
    val ALL_LISTS = listOf("诉求初筛", "待审批", "待处理", "待阅", "已处理", "诉求列表")

    fun login(username: String, password: String, menu: List<String>, handler: List<String> = emptyList(),
              evaluate: List<String> = emptyList(), turning: List<String> = emptyList()) {
        // Each login first clears any earlier one.
        retrofitOn(Backend.start())
        LoginUtil.loginOut()
        val body = RequestBody.create(MediaType.parse("application/json"), Gson().toJson(mapOf("username" to username, "password" to password)))
        val result = NetworkUtil.getApi().postLogin(body).blockingFirst().result
        LoginUtil.saveToken(tokenStr = result.token, account = username)
        LoginUtil.saveUserInfo(user = result.userInfo)
        // These menus and rights are saved locally, not taken from the login reply, so each test
        // sets exactly the tabs and actions it needs.
        LoginUtil.saveUserAppealListMenu(userAppealListMenu = menu.toMutableList())
        LoginUtil.saveUserAppealHandlerAuth(userAppealHandlerAuth = handler.toMutableList())
        LoginUtil.saveUserAppealEvaluateAuth(userAppealEvaluateAuth = evaluate.toMutableList())
        LoginUtil.saveUserAppealTurningAuth(userAppealTurningAuth = turning.toMutableList())
    }

    /** Builds the app's Retrofit (built once per process) anew for this address. */
    fun retrofitOn(baseUrl: String) {
        // Clearing the cached static instance lets builderRetrofit build a new one for the new
        // host.
        RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)
        Constants.BASE_HOST = baseUrl
        BaseApplication.app.builderRetrofit()
    }

    /** Runs the main looper (and its clock) until the condition holds; replies come from Rx io threads. */
    fun until(condition: () -> Boolean) {
        // At most 500 rounds of a 10 ms real sleep plus 10 ms of looper time, about 5 s. The sleep
        // lets io threads reply; the idle delivers their results.
        repeat(500) { if (!condition()) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10)) } }
        assertTrue(condition())
    }

    /** The list fragment the user sees (CommonTabLayout hides the others). */
    fun shownList(screen: FragmentActivity): ListFragment =
        screen.supportFragmentManager.fragments.filterIsInstance<ListFragment>().single { !it.isHidden && it.userVisibleHint }

    /**
     * Null while the adapter has no data list. The review tab check shows this also holds after an
     * empty reply.
     */
    fun ids(list: ListFragment): List<String>? =
        (list.requireView().findViewById<RecyclerView>(R.id.recycleView).adapter as AppealAdapter).mData?.map { it.id }

    /** Texts of the visible views under the given view, depth first. */
    fun texts(view: View): List<String> = when {
        // Hidden or gone subtrees add nothing, so text from a GONE view never matches.
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
