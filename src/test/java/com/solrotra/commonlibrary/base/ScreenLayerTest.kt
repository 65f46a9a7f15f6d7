/*
 * Checks the shared screen layer under Robolectric. It covers MyBaseActivity's layout and
 * permission callbacks, and BaseInnerFragment's empty view, also after its view is rebuilt. It
 * also covers a BaseFragDialog built with text, gravity and a click listener, TimeButton's
 * countdown and enable switch, and RxAnsyUtil's cache round trip through SharedPreXML. Screen and
 * ListScreen are minimal subclasses that only supply a layout and record callbacks.
 */
package com.solrotra.commonlibrary.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.widget.EmptyPromptView
import com.solrotra.commonlibrary.widget.TimeButton
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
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
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScreenLayerTest {

    class Screen : MyBaseActivity() {
        /**
         * Set by onInitView, so it shows that the base class calls onInitView during setup.
         */
        var initialised = false
        val results = mutableListOf<String>()
        override fun setLayoutId() = R.layout.dialog_caution
        override fun onInitView() {
            initialised = true
        }
        override fun onPermissionSuccess(requestCode: Int) {
            results.add("ok $requestCode")
        }
        override fun onPermissionFail(requestCode: Int) {
            results.add("fail $requestCode")
        }
    }

    class ListScreen : BaseInnerFragment() {
        override fun setLayoutId() = R.layout.fragment_company_appeal_list
        override fun onInitView(rootView: View) {}
    }

    /**
     * Undoes the trampoline io scheduler installed by the cache test, so other tests run with the
     * default schedulers.
     */
    @After
    fun resetRx() = RxJavaPlugins.reset()

    @Test
    fun activityGetsItsLayoutAndHearsPermissionResults() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        assertTrue(screen.initialised)
        assertTrue(screen.findViewById<View>(R.id.btn_positive) != null)

        // The permission is not granted yet, so a request is issued; the denial is then fed back
        // by hand with request code 7.
        screen.requestPermission(7, Manifest.permission.CAMERA)
        assertEquals(Manifest.permission.CAMERA, shadowOf(screen).lastRequestedPermission.requestedPermissions[0])
        screen.onRequestPermissionsResult(7, arrayOf(Manifest.permission.CAMERA), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Once the permission is granted, requestPermission(8) reports success at once with no
        // result call in between, giving "ok 8" after "fail 7".
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        screen.requestPermission(8, Manifest.permission.CAMERA)
        assertEquals(listOf("fail 7", "ok 8"), screen.results)
    }

    @Test
    fun fragmentShowsAndHidesTheEmptyView() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        val fragment = ListScreen()
        screen.supportFragmentManager.beginTransaction().add(fragment, "list").commitNow()
        val content = fragment.requireView().findViewById<ViewGroup>(R.id.layoutContent)

        // NET_NO_404 selects the not-found prompt whose text is checked below.
        fragment.showEmptyView(content, Constants.NET_NO_404)
        val empty = fragment.getEmptyView(content) as EmptyPromptView
        assertEquals(View.VISIBLE, empty.visibility)
        assertEquals("抱歉，您访问的页面不存在", empty.textView.text.toString())
        // dismissEmptyView takes no container; the same prompt instance reports GONE afterwards.
        fragment.dismissEmptyView()
        assertEquals(View.GONE, empty.visibility)

        // the view is built again (back from the back stack): the prompt goes into the new one
        screen.supportFragmentManager.beginTransaction().detach(fragment).commitNow()
        screen.supportFragmentManager.beginTransaction().attach(fragment).commitNow()
        val newContent = fragment.requireView().findViewById<ViewGroup>(R.id.layoutContent)
        fragment.showEmptyView(newContent, Constants.NET_NO_404)
        // The prompt's parent must be the new container, not the one from the detached view.
        assertEquals(newContent, fragment.getEmptyView(newContent)!!.parent)
    }

    @Test
    fun builtDialogShowsTextsAtGravityDeliversClicksAndIgnoresBack() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()
        var clicked = 0
        val dialog = BaseFragDialog.createBuilder().setLayoutId(R.layout.dialog_tips_news)
            .setGravity(Gravity.BOTTOM).build()
        // setText returns the dialog, so the click listener chains on; both are set before show.
        dialog.setText(R.id.tvTipsContent, "确定退出登录？")
            .setClickListener(R.id.tvTipsConfirm) { _, _ -> clicked++ }
        dialog.show(screen.supportFragmentManager, "tips")
        // DialogFragment.show commits asynchronously, so the looper is idled before the dialog and
        // its content view exist.
        shadowOf(Looper.getMainLooper()).idle()

        val content = dialog.contentView
        assertEquals("确定退出登录？", content.findViewById<TextView>(R.id.tvTipsContent).text.toString())
        assertEquals(Gravity.BOTTOM, dialog.dialog!!.window!!.attributes.gravity)
        content.findViewById<View>(R.id.tvTipsConfirm).performClick()
        assertEquals(1, clicked)
        // Back is pressed on the dialog itself, and the idle lets any dismissal run before the
        // check that it still shows.
        dialog.dialog!!.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(dialog.dialog!!.isShowing)

        // a rotation rebuilds the screen: the dialog, whose texts and listeners were not saved, closes
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        // The lookup uses controller.get() because recreate replaces the activity instance.
        assertEquals(null, controller.get().supportFragmentManager.findFragmentByTag("tips"))
    }

    @Test
    fun timeButtonCountsDownAndResets() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        // Built in code, not from a layout; performClick calls the listener and starts the
        // countdown.
        val button = TimeButton(screen)
        var asked = 0
        button.setOnItemClickListener(object : TimeButton.OnItemClickListener {
            override fun onClick() {
                asked++
            }
        })
        button.performClick()
        assertEquals(1, asked)
        assertFalse(button.isEnabled)
        // Ten seconds in, the text shows 50 seconds left, so the countdown starts at 60.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals("50s后重新获取", button.text.toString())
        // Another 51 seconds, 61 in all, passes the end of the count, so the button is enabled
        // again with its default text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51))
        assertTrue(button.isEnabled)
        assertEquals(TimeButton.DEFAULT_TEXT, button.text.toString())

        // With setAble(false), a click leaves the button enabled, so no countdown starts.
        button.setAble(false)
        button.performClick()
        assertTrue(button.isEnabled)
        // Once re-enabled, a click starts a countdown again, and reset ends it at once, restoring
        // DEFAULT_TEXT.
        button.setAble(true)
        button.performClick()
        button.reset()
        assertTrue(button.isEnabled)
        assertEquals(TimeButton.DEFAULT_TEXT, button.text.toString())
    }

    @Test
    fun valueSavedWithRxAnsyUtilIsReadBackFromTheStore() {
        // A trampoline io scheduler makes saveCacheData write before it returns, so the store can
        // be read on the next line.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        RxAnsyUtil.saveCacheData(Constants.USER_HISTORY_PWD, "cGFzcw==")
        assertEquals("cGFzcw==", SharedPreXML(RuntimeEnvironment.getApplication()).getString(Constants.USER_HISTORY_PWD, ""))
        var read: Any? = null
        RxAnsyUtil.getCacheData(Constants.USER_HISTORY_PWD, object : RxAnsyUtil.Companion.IRxNext {
            override fun doNext(obj: Any) {
                read = obj
            }
        })
        // The callback has run only once the main looper is idled, so read is checked after that.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("cGFzcw==", read)
    }
}
