/*
 * Checks WebViewActivity when opened with url and title extras: the URL reaches the platform
 * WebView behind X5WebView, a link opens in the same view, back walks the history before the close
 * button finishes, and a JavaScript alert becomes an AlertDialog. Each test takes the X5WebView as
 * the first child of content_layout and casts its view to android.webkit.WebView to read
 * Robolectric's shadow state.
 */
package com.solrotra.glhtcs

import android.content.Intent
import android.os.Looper
import android.view.KeyEvent
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solrotra.commonlibrary.widget.webview.X5WebView
import com.tencent.smtt.export.external.interfaces.JsResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {

    private fun open(): WebViewActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), WebViewActivity::class.java)
            .putExtra("url", "http://127.0.0.1/notice.html").putExtra("title", "通知")
        // Builds the activity through its full start-up with the same URL and title each time.
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    @Test
    fun urlReachesTheWebViewAndCloseFinishes() {
        val screen = open()
        val webView = screen.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        val system = webView.view as android.webkit.WebView
        assertEquals("http://127.0.0.1/notice.html", shadowOf(system).lastLoadedUrl)
        assertEquals("通知", screen.findViewById<TextView>(R.id.tv_title_text).text.toString())

        screen.findViewById<ImageButton>(R.id.textClose).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aLinkOpensInTheSameViewAndBackGoesThroughTheHistoryThenCloses() {
        val screen = open()
        val webView = screen.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        val system = webView.view as android.webkit.WebView
        // true means the activity handles the link itself, and lastLoadedUrl shows it was loaded
        // into the same WebView.
        assertTrue(shadowOf(system).webViewClient.shouldOverrideUrlLoading(system, "http://127.0.0.1/notice-2.html"))
        assertEquals("http://127.0.0.1/notice-2.html", shadowOf(system).lastLoadedUrl)
        // 系统 WebView 把载入过的两页记入历史
        shadowOf(system).pushEntryToHistory("http://127.0.0.1/notice.html")
        shadowOf(system).pushEntryToHistory("http://127.0.0.1/notice-2.html")

        // With two history entries the back key is consumed: goBack runs once and the screen stays
        // open. The left back button then finishes it anyway.
        assertTrue(screen.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertEquals(1, shadowOf(system).goBackInvocations)
        assertFalse(screen.isFinishing)
        screen.findViewById<ImageButton>(R.id.btn_left_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun jsAlertShowsADialogThatConfirms() {
        val screen = open()
        val webView = screen.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        var confirmed = false
        // Records confirm so the test can see that the dialog's positive button answered the
        // alert; cancel does nothing.
        val result = object : JsResult {
            override fun confirm() {
                confirmed = true
            }
            override fun cancel() {}
        }
        assertTrue(webView.webChromeClient.onJsAlert(webView, "http://127.0.0.1/notice.html", "已提交", result))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Runs the main looper so the work posted by the button click completes before confirmed
        // is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(confirmed)
    }
}
