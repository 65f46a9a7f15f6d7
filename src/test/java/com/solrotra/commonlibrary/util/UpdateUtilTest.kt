/*
 * Exercises UpdateUtil against the local Backend. A newer version published there must reach a
 * test activity as an UPDATE_APP event and open UpdateDialog. Confirming it must download the APK
 * and start an install intent through the file provider. A second, forced version then checks that
 * refusing it in UpdateCancelDialog posts KILL_APP. Screen records every MessageEvent so posted
 * codes can be checked, and the @After hook republishes version 10 so later tests see the seeded
 * state.
 */
package com.solrotra.commonlibrary.util

import android.content.Intent
import android.os.Looper
import android.provider.OpenableColumns
import backend.Backend
import com.solrotra.commonlibrary.R
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.base.MyBaseActivity
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.widget.dialog.UpdateCancelDialog
import com.solrotra.commonlibrary.widget.dialog.UpdateDialog
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class UpdateUtilTest {

    /** Plays the app's main screen: shows the update dialog on UPDATE_APP and notes every event. */
    class Screen : MyBaseActivity() {
        /**
         * Event codes in arrival order; the forced-update refusal is checked against the last
         * entry.
         */
        val events = mutableListOf<EventCode>()
        /**
         * No view of this layout is read by the test; it only gives MyBaseActivity something to
         * inflate.
         */
        override fun setLayoutId() = R.layout.dialog_caution
        /**
         * Registered subscribers stay with EventBus until unregistered, so onDestroy removes the
         * activity before it is torn down.
         */
        override fun onInitView() = EventBus.getDefault().register(this)
        override fun onDestroy() {
            EventBus.getDefault().unregister(this)
            super.onDestroy()
        }

        @Subscribe
        fun event(msg: MessageEvent) {
            events.add(msg.code)
            // The dialog is shown from the event handler with this live activity as its host.
            if (msg.code == EventCode.UPDATE_APP) UpdateUtil.showUpdateDialog(this)
        }
    }

    /**
     * Idles the main looper and sleeps 10 ms up to 500 times, giving background work about 5 s;
     * returns the first non-null result.
     */
    private fun <T> await(what: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    private fun updateDialog(screen: Screen): UpdateDialog {
        // The dialog appears only after checkUpdate's reply comes back to Screen as UPDATE_APP, so
        // both are asserted.
        UpdateUtil.checkUpdate()
        return await { ShadowDialog.getLatestDialog() as? UpdateDialog }.also { assertTrue(it.isShowing && screen.events.contains(EventCode.UPDATE_APP)) }
    }

    /**
     * Republishes versionCode 10 with an empty APK and the forced flag at 0, undoing the versions
     * this test publishes.
     */
    @After
    fun backToTheSeededVersion() = Backend.publishVersion(10, "1.0.9", "修复已知问题，提升稳定性", 0, ByteArray(0))

    @Test
    fun newerVersionIsOfferedDownloadedAndInstalledAndARefusedForcedOneKillsTheApp() {
        val app = RuntimeEnvironment.getApplication()
        Backend.start()
        BaseApplication.app.builderRetrofit()
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()
        // 200 000 zero bytes: only the size matters, and the provider query must report it
        // unchanged.
        val apk = ByteArray(200_000)
        // versionCode 11 is above the seeded 10, so an update is offered; the asterisks in the
        // notes must be gone in the dialog, as asserted below.
        Backend.publishVersion(11, "1.1.0", "**新增** 消息提醒", 0, apk)

        val dialog = updateDialog(screen)
        assertEquals("v1.1.0", dialog.versionView.text.toString())
        assertEquals("新增 消息提醒", dialog.detailView.text.toString())

        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        dialog.sureView.performClick()
        // The installer is started only after the download finishes, so this waits for the intent.
        val install: Intent = await { shadowOf(app).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        assertEquals("com.solrotra.glhtcs.fileprovider", install.data!!.authority)
        // Reads OpenableColumns.SIZE through the content URI to show the whole downloaded file is
        // exposed.
        val size = app.contentResolver.query(install.data!!, null, null, null, null)!!.use { it.moveToFirst(); it.getLong(it.getColumnIndex(OpenableColumns.SIZE)) }
        assertEquals(apk.size.toLong(), size)
        // The progress dialog must be dismissed once the download completes.
        assertTrue(!UpdateUtil.mProgressDialog!!.isShowing)

        // The fourth argument of 1 marks version 12 as forced, so cancelling leads to
        // UpdateCancelDialog, whose refuse path posts KILL_APP.
        Backend.publishVersion(12, "1.2.0", "必须更新", 1, apk)
        updateDialog(screen).cancelView.performClick()
        val choice = ShadowDialog.getLatestDialog() as UpdateCancelDialog
        choice.refuseView.performClick()
        assertEquals(EventCode.KILL_APP, screen.events.last())
    }
}
