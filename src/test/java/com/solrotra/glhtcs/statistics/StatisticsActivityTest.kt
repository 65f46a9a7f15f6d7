/*
 * Robolectric tests of the statistics screen, opened from MainActivity's home tab after an admin
 * login to Backend, and of its card views and chart formatters. openFromHome logs in, builds
 * MainActivity, taps the entry, builds StatisticsActivity from the recorded intent and waits for
 * the appeal bar chart. Every controller goes into controllers, and closeAndLogOut destroys them
 * in reverse order. The cards are read by index from statisticContent. Charts are drawn into
 * bitmaps before axis labels or markers are checked. The last two tests build card views and
 * formatters directly, without the screen.
 */
package com.solrotra.glhtcs.statistics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.stats.StatisticsType
import backend.Backend
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.PieEntry
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.Statistics
import com.solrotra.commonlibrary.domain.StatisticsPieData
import com.solrotra.commonlibrary.domain.Table
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.widget.chart.XYMarkerView
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate
import java.time.format.DateTimeFormatter

@RunWith(RobolectricTestRunner::class)
class StatisticsActivityTest {

    /**
     * Holds MainActivity first and the statistics screen after it, so the reversed teardown closes
     * the screen first.
     */
    private val controllers = mutableListOf<ActivityController<*>>()

    @After
    fun closeAndLogOut() {
        controllers.reversed().forEach { it.pause().stop().destroy() }
        LoginUtil.loginOut()
    }

    /** Idles the main looper until [done] holds: replies come on Rx io threads, then the main looper. */
    private fun until(what: String, done: () -> Boolean) {
        // 500 rounds of idle plus a 10 ms sleep give the io threads at least 5 s of real time to
        // deliver.
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("never: $what")
    }

    /** admin logs in on the backend stand-in, and the home tab's statistics entry opens the screen. */
    private fun openFromHome(): StatisticsActivity {
        LoginUtil.loginOut()
        Backend.start()
        BaseApplication.app.builderRetrofit()
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), """{"username":"admin","password":"Admin@123"}""")
        // blockingFirst finishes the login on the test thread, so MainActivity starts with the
        // token saved.
        LoginUtil.saveToken(tokenStr = NetworkUtil.getApi().postLogin(body).blockingFirst().result.token, account = "admin")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }.get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(R.id.layoutStatisticsEntry).performClick()
        // Only recorded by Robolectric, so the screen is built from this intent.
        val intent = shadowOf(main).nextStartedActivity
        val screen = Robolectric.buildActivity(StatisticsActivity::class.java, intent).setup().also { controllers += it }.get()
        // The bar chart's data serves as the sign that the screen's first replies have been
        // applied.
        until("the appeal charts") { screen.findViewById<BarChart>(R.id.appealEvaluateBarChat).data != null }
        return screen
    }

    private fun card(screen: StatisticsActivity, index: Int) = screen.findViewById<LinearLayout>(R.id.statisticContent).getChildAt(index)
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The chart axes show days as MM/dd.
     */
    private fun day(daysAgo: Long) = LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("MM/dd"))
    /**
     * Formats each axis entry and drops blank labels, because the formatters return "" for
     * positions outside the data.
     */
    private fun AxisBase.labels() = (0 until mEntryCount).map { getFormattedLabel(it) }.filter { it.isNotEmpty() }

    @Test
    fun fourCardsShowTheStandInsCountsAndTheTooltip() {
        val screen = openFromHome()
        until("four cards") { (0..3).all { card(screen, it).text(R.id.tvTotal).isNotEmpty() } }
        // data.json: 10 enterprises (6 in the last 7 days, 3 in the 7 before; 2 today, 1 yesterday) over 21 days
        val enterprise = card(screen, 0)
        // The average of 10 over 21 days is about 0.48, shown as 0. The week ratio is (6 - 3) / 3
        // = 1, shown as 100%, and the day ratio is (2 - 1) / 1, also 100%.
        assertEquals(listOf("累计企业注册量", "10", "家", "日均企业注册量", "0", "100%", "100%"),
            listOf(R.id.tvTitle, R.id.tvTotal, R.id.tvUnit, R.id.tvAverageTitle, R.id.tvAverage, R.id.tvWeekHuanbi, R.id.tvDayHuanbi).map { enterprise.text(it) })
        assertEquals(listOf("11", "133%", "200%"), listOf(R.id.tvTotal, R.id.tvWeekHuanbi, R.id.tvDayHuanbi).map { card(screen, 1).text(it) })
        // appeals: 8, 3 of them answered (reply rate 38%), 1 today as yesterday (0%: down)
        val appeal = card(screen, 2)
        // The reply rate is 3 / 8 = 0.375, shown as 38% with half-up rounding. An unchanged day
        // count gives 0%, which takes the down arrow.
        assertEquals(listOf("累计诉求提交量", "8", "诉求答复率", "38%", "33%", "0%"),
            listOf(R.id.tvTitle, R.id.tvTotal, R.id.tvAverageTitle, R.id.tvAverage, R.id.tvWeekHuanbi, R.id.tvDayHuanbi).map { appeal.text(it) })
        // The reply-rate card shows a percent, so its unit is hidden.
        assertEquals(View.GONE, appeal.findViewById<View>(R.id.tvAverageUnit).visibility)
        assertEquals(R.mipmap.ic_statistics_arrow_down, shadowOf(appeal.findViewById<ImageView>(R.id.ivDayHuanbi).drawable).createdFromResId)
        assertEquals(listOf("产品发布数", "8", "150%", "-67%"),
            listOf(R.id.tvTitle, R.id.tvTotal, R.id.tvWeekHuanbi, R.id.tvDayHuanbi).map { card(screen, 3).text(it) })

        appeal.findViewById<View>(R.id.ivStatisticsTips).performClick()
        val tip = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow.contentView as TextView
        // The tip popup shows the description of the appeal-submit statistics type.
        assertEquals(StatisticsType.AppealSubmit.description, tip.text.toString())
    }

    @Test
    fun lineChartHasSevenDaysOfBothSeriesAndTheMarkerShowsTheTouchedDay() {
        val screen = openFromHome()
        val chart = screen.findViewById<LineChart>(R.id.lineChart)
        until("the trend chart") { chart.data != null }
        assertEquals(listOf("企业注册数", "产品上架数"), chart.data.dataSets.map { it.label })
        assertEquals(listOf(0f, 1f, 0f, 1f, 1f, 1f, 2f), chart.data.dataSets[0].values.map { it.y })
        assertEquals(listOf(0f, 0f, 0f, 1f, 0f, 3f, 1f), chart.data.dataSets[1].values.map { it.y })
        // The axis maximum is the larger peak of the two series, 3, rather than the enterprise
        // peak of 2.
        assertEquals("the axis top clears both lines (products peak at 3)", 3f, chart.axisLeft.axisMaximum, 0f)
        val canvas = Canvas(Bitmap.createBitmap(chart.width, chart.height, Bitmap.Config.ARGB_8888))
        // Axis labels exist only after a draw. They run over the last 7 days, oldest first, ending
        // with today.
        chart.draw(canvas)
        assertEquals((6L downTo 0L).map { day(it) }, chart.xAxis.labels())

        // a tap at the right end of the plot highlights today; the marker shows its date and both values
        val x = chart.width - 12 * screen.resources.displayMetrics.density
        val t = SystemClock.uptimeMillis()
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, chart.height / 2f, 0))
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, chart.height / 2f, 0))
        // The marker's texts are checked after a second draw that follows the highlight.
        chart.draw(canvas)
        val marker = chart.marker as XYMarkerView
        assertEquals(listOf(day(0), "2", "1"), listOf(marker.dateText, marker.enterpriseText, marker.productText).map { it.text.toString() })
    }

    @Test
    fun appealCardChartsLabelCategoriesHandledAndSatisfaction() {
        val screen = openFromHome()
        val appeal = card(screen, 2)
        val categories = appeal.findViewById<PieChart>(R.id.appealCategoryPieChat)
        val handled = appeal.findViewById<PieChart>(R.id.appealHandlerPieChat)
        until("both pies") { categories.data != null && handled.data != null }
        fun PieChart.labels() = data.dataSet.values.map { data.dataSet.valueFormatter.getPieLabel(it.y, it) }
        // Each slice shows its share of 8 appeals: 2 / 8 = 25%, and 1 / 8 = 12.5%, shown as 13%.
        assertEquals(listOf("融资需求：25%", "用地需求：25%", "人才招聘：13%", "政策咨询：25%", "其他：13%"), categories.labels())
        assertEquals(listOf("已处理 4条", "待处理 4条"), handled.labels())

        val bars = appeal.findViewById<BarChart>(R.id.appealEvaluateBarChat)
        bars.draw(Canvas(Bitmap.createBitmap(bars.width, bars.height, Bitmap.Config.ARGB_8888)))
        // One entry for each of the three satisfaction levels, labelled in the same order on the x
        // axis.
        assertEquals(listOf(1f, 1f, 0f), bars.data.dataSets[0].values.map { it.y })
        assertEquals(listOf("非常满意", "满意", "不满意"), bars.xAxis.labels())
    }

    @Test
    fun twoSeriesBarsStandSideBySideUnderTheirDayAndBelowTheAxisTop() {
        val ctx = RuntimeEnvironment.getApplication()
        // One Table per day, dated in sequence, with the given values.
        fun days(vararg values: Int) = values.mapIndexed { i, v -> Table().apply { date = "2021-05-0${i + 1}"; value = v } }
        val appeal = StatisticsAppealView(ctx, 2).apply { setAppealEvaluateBarData(days(1, 2), days(5, 1)) }
        val evaluate = StatisticsEvaluateView(ctx).apply { setAppealEvaluateBarData(days(1, 2), days(5, 1)) }
        listOf(appeal.findViewById<BarChart>(R.id.appealEvaluateBarChat), evaluate.findViewById(R.id.evaluateBarChat)).forEach { chart ->
            val (enterprise, produce) = chart.data.dataSets.map { set -> set.values.map { it.x } }
            enterprise.zip(produce).forEachIndexed { day, (a, b) ->
                assertEquals("the two bars of day ${day + 1} stand side by side", chart.data.barWidth, b - a, 1e-4f)
                // The midpoint between a day's two bars formats as that day's date.
                assertEquals("05/0${day + 1}", chart.xAxis.valueFormatter.getFormattedValue((a + b) / 2))
            }
            // With values 1, 2, 5 and 1, the axis top must reach at least 5 so that no bar is
            // clipped.
            assertTrue("the produce bar of 5 stays below the axis top", chart.axisLeft.axisMaximum >= 5f)
        }
    }

    @Test
    fun aFailingCallToastsItsMessageAndTheOtherCardsStillFill() {
        // Only the personalRegister request fails, which feeds the second card.
        Backend.failNext("statistics/personalRegister", "统计服务暂不可用")
        val screen = openFromHome()
        until("the toast") { ShadowToast.showedToast("统计服务暂不可用") }
        until("the other cards") { listOf(0, 2, 3).all { card(screen, it).text(R.id.tvTotal).isNotEmpty() } }
        // The failed card keeps an empty total, while every other card still fills.
        assertEquals("", card(screen, 1).text(R.id.tvTotal))
        assertEquals("10", card(screen, 0).text(R.id.tvTotal))
    }

    @Test
    fun formattersPercentagesArrowsAndColours() {
        val ctx = RuntimeEnvironment.getApplication()
        val tables = listOf(Table().apply { date = "2021-05-03" }, Table().apply { date = "2021-05-04" })
        // Positions 1 and 2 map to the two tables, and 2.5 still maps to the second. Position 0
        // and any position past the last table give "".
        assertEquals(listOf("", "05/03", "05/04", ""), listOf(0f, 1f, 2.5f, 3f).map { AppealDateAxisFormatter(tables).getFormattedValue(it) })
        // Positions 1 to 3 are the three satisfaction levels, and 0 and 4 are blank.
        assertEquals(listOf("", "非常满意", "满意", "不满意", ""), (0..4).map { AppealEvaluateAxisFormatter().getFormattedValue(it.toFloat()) })
        fun pie(text: String, value: Int, percent: String) = StatisticsPieData().also { it.text = text; it.value = value; it.percent = percent }
        val category = pie("融资需求", 2, "25%")
        // The pie label is the category text and its percent joined by "：". getFormattedValue is
        // left to plain float formatting.
        assertEquals("融资需求：25%", AppealCategoryLabelFormatter().getPieLabel(2f, PieEntry(2f, "融资需求", category)))
        assertEquals("2.0", AppealCategoryLabelFormatter().getFormattedValue(2f))
        // Any text other than "已处理" is shown as "待处理", followed by the count and "条".
        assertEquals("待处理 3条", AppealHandlerLabelFormatter().getPieLabel(3f, PieEntry(3f, "", pie("未处理", 3, "30%"))))
        assertEquals("已处理 7条", AppealHandlerLabelFormatter().getPieLabel(7f, PieEntry(7f, "", pie("已处理", 7, "70%"))))

        // ratios are fractions shown as whole percents (half up); only a rise gets the orange up arrow
        val card = StatisticsView(ctx, 0)
        card.setView(Statistics().apply { average = 2.5; total = 1234.0; huanbiWeek = 0.125; huanbiDay = -0.05 })
        // The average 2.5 rounds half up to "3", the total gets a grouping comma, 0.125 becomes
        // 13%, and -0.05 becomes -5%.
        assertEquals(listOf("3", "1,234", "13%", "-5%"), listOf(R.id.tvAverage, R.id.tvTotal, R.id.tvWeekHuanbi, R.id.tvDayHuanbi).map { card.text(it) })
        fun arrow(id: Int) = shadowOf(card.findViewById<ImageView>(id).drawable).createdFromResId
        assertEquals(listOf(R.mipmap.ic_statistics_arrow_up, R.mipmap.ic_statistics_arrow_down), listOf(arrow(R.id.ivWeekHuanbi), arrow(R.id.ivDayHuanbi)))
        // The rising week ratio is coloured color_F9671E, and the falling day ratio color_05A93F.
        assertEquals(listOf(ctx.getColor(R.color.color_F9671E), ctx.getColor(R.color.color_05A93F)),
            listOf(R.id.tvWeekHuanbi, R.id.tvDayHuanbi).map { card.findViewById<TextView>(it).currentTextColor })
        card.setView(Statistics().apply { huanbiWeek = 0.0 })
        // A ratio of exactly 0 counts as no rise, so it gets the down arrow.
        assertEquals(R.mipmap.ic_statistics_arrow_down, arrow(R.id.ivWeekHuanbi))
        assertEquals("0%", card.text(R.id.tvWeekHuanbi))

        val appealCard = StatisticsAppealView(ctx, 2)
        appealCard.setView(Statistics().apply { average = 0.375; total = 8.0; huanbiWeek = 1.0 })
        // On the appeal card the average is a ratio, so 0.375 is shown as "38%" rather than
        // rounded as a count.
        assertEquals(listOf("38%", "8", "100%"), listOf(R.id.tvAverage, R.id.tvTotal, R.id.tvWeekHuanbi).map { appealCard.text(it) })
    }
}
