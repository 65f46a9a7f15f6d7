/*
 * Robolectric tests of the personal-message list and its markdown and web detail screens, run
 * against Backend after a sign-in in @Before. logIn runs the Rx io scheduler on the calling
 * thread, so each request finishes synchronously and a single idle() delivers its callbacks.
 * logOut undoes both the login and the scheduler change. open() taps a row, builds the detail
 * screen from the recorded intent, finishes it and passes its result back to the list, which is
 * how a read mark reaches the list.
 */
package com.solrotra.glhtcs.notice_message

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.solrotra.glhtcs.Jobs
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.PersonalMessage
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.widget.webview.X5WebView
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.WebViewActivity
import io.noties.markwon.image.AsyncDrawableSpan
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import network.NetworkUtil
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

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun logIn() {
        // 网络请求在调用线程上同步完成，回调经主线程 looper 送达
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        Backend.start()
        BaseApplication.app.builderRetrofit()
        Jobs.signIn("admin", "Admin@123")
    }

    @After
    fun logOut() {
        LoginUtil.loginOut()
        RxJavaPlugins.reset()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun row(list: MessageActivity, id: String): RecyclerView.ViewHolder {
        val recycler = list.findViewById<RecyclerView>(R.id.recycleView)
        // A fixed 1080 by 4000 layout gives every row a holder. findViewHolderForAdapterPosition
        // returns null for rows that have not been laid out.
        recycler.measure(0, 0)
        recycler.layout(0, 0, 1080, 4000)
        // An unknown id gives index -1, so the holder is null and !! throws.
        return recycler.findViewHolderForAdapterPosition((recycler.adapter as MessageAdapter).mData.indexOfFirst { it.id == id })!!
    }

    private fun unread(row: RecyclerView.ViewHolder) = row.itemView.findViewById<View>(R.id.viewUnreadDot).visibility == View.VISIBLE

    /** 点开一行，打开它的详情页；详情页关闭时把结果交回列表 */
    private fun <T : Activity> open(list: MessageActivity, id: String, screen: Class<T>): T {
        row(list, id).itemView.performClick()
        // The list starts the detail screen for a result, so the started intent is read from the
        // result queue.
        val started = shadowOf(list).nextStartedActivityForResult
        assertEquals(screen.name, started.intent.component!!.className)
        val detail = Robolectric.buildActivity(screen, started.intent).setup().get()
        idle()
        detail.finish()
        // Passes the detail screen's result code and intent back to the list, as the system would
        // on return.
        shadowOf(list).receiveResult(started.intent, shadowOf(detail).resultCode, shadowOf(detail).resultIntent)
        return detail
    }

    @Test
    fun myTabOpensTheMessagesAndAnOpenedUnreadOneIsReadOnReturn() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        main.get().findViewById<View>(R.id.layoutMy).performClick()
        idle()
        main.get().findViewById<View>(R.id.superMyNotice).performClick()
        val list = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(main.get()).nextStartedActivity).setup()
        idle()
        val mine = (list.get().findViewById<RecyclerView>(R.id.recycleView).adapter as MessageAdapter).mData
        // The list shows this account's messages in this order.
        assertEquals(listOf("m1", "m5", "m2"), mine.map { it.id })
        assertTrue(unread(row(list.get(), "m1")) && !unread(row(list.get(), "m2")))

        // markdown 消息
        val detail = open(list.get(), "m1", MessageDetailActivity::class.java)
        assertEquals("您有新的诉求待处理", detail.findViewById<TextView>(R.id.tvMessageTitle).text.toString())
        assertEquals("星河科技有限公司提交了诉求《申请科技贷款贴息》，请及时处理。", detail.findViewById<TextView>(R.id.tvMessageDetail).text.toString())
        assertTrue(!unread(row(list.get(), "m1")))

        // 网页消息
        val page = open(list.get(), "m5", MessageWebViewDetailActivity::class.java)
        val web = page.findViewById<FrameLayout>(R.id.content_layout).getChildAt(0) as X5WebView
        // The X5WebView wraps a platform WebView here, and that WebView loaded the page path for
        // the message id appended to the base URL.
        assertEquals(Backend.start() + "sys/message/page/m5", shadowOf(web.view as android.webkit.WebView).lastLoadedUrl)
        assertTrue(!unread(row(list.get(), "m5")))

        // 后台也记下了已读
        assertEquals(listOf(1, 1, 1), NetworkUtil.getApi().getPersonalMessageList(mapOf("pageNo" to 1, "pageSize" to 10)).blockingFirst().result.records.map { it.readFlag })
        // The list is destroyed before the MainActivity that started it.
        list.pause().stop().destroy()
        main.pause().stop().destroy()
    }

    private fun detail(message: PersonalMessage): MessageDetailActivity {
        // The message is passed in a Bundle under EXTRA_BUNDLE, the same form the list sends.
        val bundle = Bundle().apply { putParcelable(MessageDetailActivity.EXTRA_MESSAGE, message) }
        val intent = Intent(app, MessageDetailActivity::class.java).putExtra(MessageDetailActivity.EXTRA_BUNDLE, bundle)
        return Robolectric.buildActivity(MessageDetailActivity::class.java, intent).setup().get().also { idle() }
    }

    @Test
    fun detailRendersMarkdownLinksOpenPagesPhonesDialAndOnlyAnUnreadOwnMessageIsMarked() {
        val image = Backend.start() + "sys/common/static/none.png"
        val screen = detail(PersonalMessage().apply {
            id = "m2"; title = "办事指南"; readFlag = 1
            detail = "**指南**<u>见附图</u>![图]($image)\n\n详见 http://127.0.0.1/help.html 咨询 13800000001 或 0532-12345678 编号 2024-0001-0001"
        })
        val text = screen.findViewById<TextView>(R.id.tvMessageDetail).text as Spanned
        // The markdown markers are gone from the text, while the words they wrapped remain.
        assertTrue(text.startsWith("指南见附图"))
        assertEquals(image, text.getSpans(0, text.length, AsyncDrawableSpan::class.java).single().drawable.destination)
        // Clicks the one ClickableSpan over [part] and returns the activity it started, or null if
        // nothing started.
        fun click(part: String): Intent? {
            val at = text.indexOf(part)
            text.getSpans(at, at + part.length, ClickableSpan::class.java).single().onClick(screen.findViewById(R.id.tvMessageDetail))
            return shadowOf(app).nextStartedActivity
        }
        assertEquals(WebViewActivity::class.java.name, click("http://127.0.0.1/help.html")!!.component!!.className)
        assertEquals("tel:13800000001", click("13800000001")!!.dataString)
        assertEquals("tel:0532-12345678", click("0532-12345678")!!.dataString)
        // A dashed number that is neither a mobile nor a landline number gets no dial link, so
        // nothing starts.
        assertNull(click("2024-0001-0001"))
        // 已读的消息不再标记
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).resultCode)

        // 别人的消息后台不认，不带回已读
        val other = detail(PersonalMessage().apply { id = "m3"; title = "您收到新的选民留言"; content = "刘洋给您留言。"; readFlag = 0 })
        assertEquals("刘洋给您留言。", other.findViewById<TextView>(R.id.tvMessageDetail).text.toString())
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).resultCode)

        // 没有消息时直接关闭
        assertTrue(Robolectric.buildActivity(MessageDetailActivity::class.java).setup().get().isFinishing)
    }
}
