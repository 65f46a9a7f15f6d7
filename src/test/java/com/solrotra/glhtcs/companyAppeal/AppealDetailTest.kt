/*
 * Tests the appeal detail screen and the agree and evaluate screens it starts for a result,
 * against Backend through the NetworkUtil API, whose base URL AppealSteps.retrofitOn sets. open
 * builds each screen and records it, so closeAndLogOut can tear the screens down newest first,
 * point the API back at Backend.start() and log out. next checks which screen was started for a
 * result and opens it with the same intent. Tests wait with AppealSteps.until because details and
 * timelines load asynchronously.
 */
package com.solrotra.glhtcs.companyAppeal

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.Backend
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.companyAppeal.AppealSteps.ids
import com.solrotra.glhtcs.companyAppeal.AppealSteps.login
import com.solrotra.glhtcs.companyAppeal.AppealSteps.retrofitOn
import com.solrotra.glhtcs.companyAppeal.AppealSteps.shownList
import com.solrotra.glhtcs.companyAppeal.AppealSteps.texts
import com.solrotra.glhtcs.companyAppeal.AppealSteps.until
import network.NetworkUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AppealDetailTest {

    /**
     * Controllers in creation order; teardown reverses it so screens close before the ones that
     * started them.
     */
    private val opened = mutableListOf<ActivityController<out Activity>>()

    private fun <T : Activity> open(cls: Class<T>, intent: Intent = Intent()): T =
        Robolectric.buildActivity(cls, intent).also { opened += it }.setup().get()

    /** The screen the given one started for a result, opened with the intent it was given. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): Pair<T, Intent> {
        // Only starts made for a result are seen here. The class name check fails before the
        // screen is built.
        val started = shadowOf(from).nextStartedActivityForResult
        assertEquals(cls.name, started.intent.component!!.className)
        return open(cls, started.intent) to started.intent
    }

    @After
    fun closeAndLogOut() {
        // Also restores Backend as the API base URL, since the agree test points it at an
        // unreachable address partway through.
        opened.reversed().forEach { it.pause().stop().destroy() }
        retrofitOn(Backend.start())
        LoginUtil.loginOut()
    }

    private fun fromPush(appealId: String) =
        open(AppealDetailActivity::class.java, Intent().putExtra(AppealDetailActivity.getExtraBusIdKey(), appealId))

    /** Each node of the timeline as its row shows it. */
    private fun timeline(detail: Activity): List<List<String>> {
        val recycler = detail.findViewById<ViewGroup>(R.id.llAppealProcess).findViewById<RecyclerView>(R.id.recyclerView)
        val adapter = recycler.adapter as ProcessTimeLineAdapter
        // Creates and binds a fresh holder for every item through the adapter, so each node is
        // read whether or not a row is laid out on screen.
        return (0 until adapter.itemCount).map { i ->
            texts(adapter.createViewHolder(recycler, adapter.getItemViewType(i)).also { adapter.bindViewHolder(it, i) }.itemView)
        }
    }

    @Test
    fun aRowOfTheListOpensTheDetailWithItsTimelineAndEvaluation() {
        // The review list holds only a5. Binding its first row and clicking it starts the detail
        // for a result.
        login("admin", "Admin@123", listOf("待阅"), handler = listOf("同意处理"), evaluate = listOf("修改评价"))
        val lists = open(CompanyAppealActivity::class.java)
        val review = shownList(lists)
        until { ids(review) == listOf("a5") }
        val recycler = review.requireView().findViewById<RecyclerView>(R.id.recycleView)
        val adapter = recycler.adapter as AppealAdapter
        adapter.createViewHolder(recycler, 0).also { adapter.bindViewHolder(it, 0) }.itemView.performClick()

        val detail = next(lists, AppealDetailActivity::class.java).first
        until { timeline(detail).size == 2 }
        assertTrue(texts(detail.findViewById(R.id.llAppealInfo)).containsAll(listOf("惠民食品有限公司", "孙丽", "融资需求", "设备更新贷款")))
        val (accepted, replied) = timeline(detail)
        assertTrue(accepted.containsAll(listOf("我/已处理", "同意受理")))
        assertTrue(replied.containsAll(listOf("经济发展局/张丽/已答复", "回复用户：已推荐至合作银行，银行将与企业联系。",
            "推送 王建国、李明阅", "抄送 人大代表联络站阅")))
        assertTrue(texts(detail.findViewById(R.id.llAppealEvaluate)).containsAll(listOf("满意", "修改评价", "基本满意")))
        // a5's nodes are already handled, so the agree button stays hidden despite the permission.
        assertEquals(View.GONE, detail.findViewById<View>(R.id.tvAgree).visibility)

        // 推送进入：只带诉求id，详情从网络加载；有待处理节点且有“同意处理”权限时可同意
        val pushed = fromPush("a8")
        until { "绿源农业合作社" in texts(pushed.findViewById(R.id.llAppealInfo)) }
        // a8 has a pending node, so the agree button shows; it has no evaluation, so the
        // evaluation block is hidden.
        assertTrue("流转 经济发展局处理" in timeline(pushed)[0])
        assertEquals(View.VISIBLE, pushed.findViewById<View>(R.id.tvAgree).visibility)
        assertEquals(View.GONE, pushed.findViewById<View>(R.id.llAppealEvaluate).visibility)
    }

    @Test
    fun agreeNeedsAnOpinionShowsTheOutcomeAndGoesBackToTheList() {
        login("admin", "Admin@123", AppealSteps.ALL_LISTS, handler = listOf("同意处理"))
        val detail = fromPush("a2")
        until { detail.findViewById<View>(R.id.tvAgree).visibility == View.VISIBLE }
        detail.findViewById<View>(R.id.tvAgree).performClick()
        val (handler, started) = next(detail, AppealAgreeHandlerActivity::class.java)
        val result = handler.findViewById<View>(R.id.handlerResultView)
        val status = handler.findViewById<TextView>(R.id.tvStatus)
        val button = handler.findViewById<TextView>(R.id.tvSubmit)

        // An empty opinion is refused with a toast before any request, and the result view stays
        // hidden.
        handler.findViewById<View>(R.id.handlerSubmit).performClick()
        assertEquals("请输入处理意见", ShadowToast.getTextOfLatestToast())
        assertFalse(result.visibility == View.VISIBLE)

        handler.findViewById<EditText>(R.id.etOpinion).setText("同意受理，请营商环境办公室跟进")
        retrofitOn("http://127.0.0.1:9/api/")
        handler.findViewById<View>(R.id.handlerSubmit).performClick()
        until { result.visibility == View.VISIBLE }
        assertEquals("提交失败，请重试~", status.text.toString())
        button.performClick() // 返回处理
        assertEquals(View.GONE, result.visibility)

        // Back on Backend the same submit succeeds.
        retrofitOn(Backend.start())
        handler.findViewById<View>(R.id.handlerSubmit).performClick()
        until { result.visibility == View.VISIBLE }
        assertEquals("提交成功", status.text.toString())

        // 处理页返回时详情重新加载，显示新的处理节点
        shadowOf(detail).receiveResult(started, Activity.RESULT_CANCELED, null)
        until { timeline(detail).size == 2 }
        assertTrue(timeline(detail)[0].containsAll(listOf("我/已处理", "同意受理，请营商环境办公室跟进")))
        assertTrue("营商环境办公室/待处理" in timeline(detail)[1])

        // 同一节点再提交：已被处理（code 1000）弹窗
        val again = open(AppealAgreeHandlerActivity::class.java, started)
        again.findViewById<EditText>(R.id.etOpinion).setText("再次同意")
        again.findViewById<View>(R.id.handlerSubmit).performClick()
        until { again.supportFragmentManager.findFragmentByTag("appeal_command") != null }
        val dialog = again.supportFragmentManager.findFragmentByTag("appeal_command") as BaseFragDialog
        assertEquals(listOf("诉求被处理", "该诉求已被处理"), texts(dialog.contentView).take(2))

        // After a success the button finishes both the handler and the detail.
        button.performClick() // 返回列表：处理页与详情页都关闭
        assertTrue(handler.isFinishing)
        assertTrue(detail.isFinishing)
    }

    @Test
    fun evaluateNeedsAChoiceSavesItAndTheDetailShowsIt() {
        login("admin", "Admin@123", AppealSteps.ALL_LISTS, evaluate = listOf("修改评价"))
        val detail = fromPush("a4")
        until { "非常满意" in texts(detail.findViewById(R.id.llAppealEvaluate)) }
        detail.findViewById<View>(R.id.tvModifyEvaluate).performClick()
        val (evaluate, started) = next(detail, AppealEvaluateActivity::class.java)
        // The evaluate screen opens with a4's saved choice selected and its text filled in.
        assertTrue(evaluate.findViewById<View>(R.id.superSatisfyLL).isSelected)
        assertEquals("答复及时，非常清楚", evaluate.findViewById<EditText>(R.id.etEvaluateContent).text.toString())

        evaluate.findViewById<View>(R.id.unSatisfyLL).performClick()
        evaluate.findViewById<EditText>(R.id.etEvaluateContent).setText("材料清单不全")
        // Submitting with a choice finishes the screen with RESULT_OK. Feeding that result to the
        // detail updates its evaluation block, and the backend now stores 3 for a4.
        evaluate.findViewById<View>(R.id.handlerSubmit).performClick()
        until { evaluate.isFinishing }
        val back = shadowOf(evaluate)
        assertEquals(Activity.RESULT_OK, back.resultCode)
        shadowOf(detail).receiveResult(started, back.resultCode, back.resultIntent)
        assertTrue(texts(detail.findViewById(R.id.llAppealEvaluate)).containsAll(listOf("不满意", "材料清单不全")))
        assertEquals(3, NetworkUtil.getApi().getCompanyAppeal("a4").blockingFirst().result.evaluate)
        // 还原种子数据中的评价（统计按评价计数）
        NetworkUtil.getApi().saveEvaluate(mapOf("id" to "a4", "evaluate" to 1, "evaluateContent" to "答复及时，非常清楚")).blockingFirst()

        // 未评价的诉求：不选满意度不能提交
        val unrated = Bundle().apply {
            // a7 has no evaluation. It is passed to the evaluate screen as a parcelable inside a
            // bundle, and submitting with nothing chosen gives a toast and keeps the screen open.
            putParcelable(AppealDetailActivity.getParcelableKey(), NetworkUtil.getApi().getCompanyAppeal("a7").blockingFirst().result)
        }
        val empty = open(AppealEvaluateActivity::class.java, Intent().putExtra(AppealDetailActivity.getBundleKey(), unrated))
        empty.findViewById<View>(R.id.handlerSubmit).performClick()
        assertEquals("请选择满意度", ShadowToast.getTextOfLatestToast())
        assertFalse(empty.isFinishing)
    }
}
