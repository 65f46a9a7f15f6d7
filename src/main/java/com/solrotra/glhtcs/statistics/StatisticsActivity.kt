/*
 * Builds a statistics screen: it sets up the toolbar, adds four summary card views to a vertical
 * container, and then starts independent network requests that fill those cards and a line chart.
 * Each request runs on the io scheduler and delivers its result on the main thread, so views are
 * only touched from the UI thread. The enterprise-trend and product-trend requests are zipped so
 * that both lines of the chart are built together from one paired result. onInitView must create
 * the cards before loadData runs, because every callback writes into them through the nullable
 * fields.
 */
package com.solrotra.glhtcs.statistics

import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import app.stats.StatisticsType

import com.solrotra.commonlibrary.domain.Entity
import com.solrotra.commonlibrary.domain.Statistics
import com.solrotra.commonlibrary.domain.StatisticsZip
import com.solrotra.commonlibrary.domain.Table
import com.solrotra.commonlibrary.util.DensityScreenUtils
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.widget.chart.XYMarkerView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.ValueFormatter

import network.NetworkUtil
import routing.ext.mySubscribe

import app.ui.util.showToast

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

class StatisticsActivity : AppBaseActivity() {

    /**
     * The four card fields stay null until initStatisticView runs. Callbacks reach them with safe
     * calls, so a card that does not exist yet just drops its data.
     */
    private var enterpriseRegisterView: StatisticsView? = null//企业注册数
    private var personalRegisterView: StatisticsView? = null//个人注册数
    private var appealSubmitView: StatisticsAppealView? = null//举报发起数
    private var productPublishView: StatisticsView? = null//产品上架数

    /**
     * The layout must contain the toolbar, textCenterTitle, textRight, imgRight, statisticContent
     * and lineChart ids that this class looks up.
     */
    override fun setLayoutId(): Int {
        return R.layout.activity_statistics
    }

    /**
     * The toolbar's own title is blanked so only the centred TextView shows the screen name. The
     * right-side text and icon are hidden. The toolbar is installed as the action bar and handed
     * to the base class's immersionBar with dark status-bar font.
     */
    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).apply {
            this.title = ""
            findViewById<TextView>(R.id.textCenterTitle).text = "数据统计"
            findViewById<TextView>(R.id.textRight).visibility = View.GONE
            findViewById<ImageView>(R.id.imgRight).visibility = View.GONE
            this.setNavigationIcon(R.mipmap.ico_freeback)
            this@StatisticsActivity.setSupportActionBar(this)
            this@StatisticsActivity.immersionBar
                .titleBar(this)
                .statusBarDarkFont(true, 0.2f)
                .init()
        }
    }

    /**
     * Cards are added to statisticContent in this order, which is their top-to-bottom order on
     * screen. The appeal card is a separate class because it later also receives pie and bar data.
     */
    private fun initStatisticView() {
        enterpriseRegisterView = StatisticsView(this, StatisticsType.EnterpriseRegister.code)
        personalRegisterView = StatisticsView(this, StatisticsType.PersonalRegister.code)
        appealSubmitView = StatisticsAppealView(this, StatisticsType.AppealSubmit.code)
        productPublishView = StatisticsView(this, StatisticsType.ProductPublish.code)
        findViewById<LinearLayout>(R.id.statisticContent).addView(enterpriseRegisterView)
        findViewById<LinearLayout>(R.id.statisticContent).addView(personalRegisterView)
        findViewById<LinearLayout>(R.id.statisticContent).addView(appealSubmitView)
        findViewById<LinearLayout>(R.id.statisticContent).addView(productPublishView)
    }

    /**
     * The four count requests all follow one pattern: a response with a null result is ignored,
     * and a failure shows the error message as a toast.
     */
    private fun loadData() {
        NetworkUtil.getApi().getEnterpriseRegisterStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entity ->
                if (entity.result != null) {
                    enterpriseRegisterView?.setView(entity.result!!)
                }
            },
            {
                this@StatisticsActivity.showToast(it.message)
            }
        )
        NetworkUtil.getApi().getPersonalRegisterStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entity ->
                if (entity.result != null) {
                    personalRegisterView?.setView(entity.result!!)
                }
            },
            {
                this@StatisticsActivity.showToast(it.message)
            }
        )
        NetworkUtil.getApi().getAppealSubmitStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entity ->
                if (entity.result != null) {
                    appealSubmitView?.setView(entity.result!!)
                }
            },
            {
                this@StatisticsActivity.showToast(it.message)
            }
        )
        NetworkUtil.getApi().getProductPublishStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entity ->
                if (entity.result != null) {
                    productPublishView?.setView(entity.result!!)
                }
            },
            {
                this@StatisticsActivity.showToast(it.message)
            }
        )

        // zip emits only when both trend requests have succeeded, pairing their results into one
        // StatisticsZip. If either request fails, the zip fails and the empty error handler leaves
        // the chart without data.
        Observable.zip(
            NetworkUtil.getApi().getEnterpriseTrendStatistics().subscribeOn(Schedulers.io()),
            NetworkUtil.getApi().getProductTrendStatistics().subscribeOn(Schedulers.io()),
            BiFunction<Entity<Statistics>, Entity<Statistics>, StatisticsZip> { t1, t2 ->
                StatisticsZip(t1.result, t2.result)
            }
        ).observeOn(AndroidSchedulers.mainThread())
            .mySubscribe(
                { zip ->
                    val data = zip ?: return@mySubscribe
                    val enterpriseList = data.enterpriseStatistics?.tableList
                    val productList = data.productStatistics?.tableList
                    // The chart is drawn only when both lists have items. The y-axis maximum
                    // lookup in setLineChartData relies on this, because the combined list is then
                    // never empty.
                    if (!enterpriseList.isNullOrEmpty() && !productList.isNullOrEmpty()) {
                        setLineChartData(enterpriseList, productList)
                    }
                },
                { }
            )
        // Unlike the count requests, the three appeal detail requests ignore failures and empty
        // lists without telling the user.
        NetworkUtil.getApi().getAppealCategoriesStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entities ->
                if (!entities.result.isNullOrEmpty()) {
                    appealSubmitView?.setAppealCategoriesPieData(entities.result!!)
                }
            },
            { }
        )
        NetworkUtil.getApi().getAppealHandlerStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entities ->
                if (!entities.result.isNullOrEmpty()) {
                    appealSubmitView?.setAppealHandlerPieData(entities.result!!)
                }
            },
            { }
        )
        NetworkUtil.getApi().getAppealEvaluateStatistics().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).mySubscribe(
            { entity ->
                if (entity.result != null) {
                    appealSubmitView?.setAppealEvaluateBarData(entity.result!!)
                }
            },
            { }
        )
    }

    /**
     * The order matters: the cards must be added before loadData's callbacks can fill them.
     */
    override fun onInitView() {
        initTitle()
        initStatisticView()
        loadData()
    }

    /**
     * Each Table becomes an Entry whose x is its index plus one, so seven tables give x = 1..7.
     * Together with the axis minimum of 0, this leaves an empty slot at the left edge. Both lines
     * share x positions by index, not by date.
     */
    private fun setLineChartData(enterpriseData: List<Table>, produceData: List<Table>) {
        //企业注册数据格式转换
        val enterpriseDataList = ArrayList<Entry>()
        enterpriseData.forEachIndexed { index, table ->
            enterpriseDataList.add(Entry((index + 1).toFloat(), table.value.toFloat()))
        }
        //产品上架数据格式转换
        val productDataList = ArrayList<Entry>()
        produceData.forEachIndexed { index, table ->
            productDataList.add(Entry((index + 1).toFloat(), table.value.toFloat()))
        }
        //配置单条数据属性
        val enterpriseDataSet = LineDataSet(enterpriseDataList, "企业注册数")
        val productDataSet = LineDataSet(productDataList, "产品上架数")
        val dataSets = LineData()
        dataSets.addDataSet(enterpriseDataSet)
        dataSets.addDataSet(productDataSet)

        enterpriseDataSet.setMode(LineDataSet.Mode.LINEAR)
        enterpriseDataSet.setColor(resources.getColor(R.color.color_05A93F))
        enterpriseDataSet.setLineWidth(2f)
        // Radius, circle colour and hole radius only take effect if circle drawing is switched
        // back on.
        enterpriseDataSet.setDrawCircles(false)//false不画圆点
        enterpriseDataSet.setCircleRadius(4f)//设置点的大小
        enterpriseDataSet.setCircleColor(resources.getColor(R.color.color_05A93F))
        enterpriseDataSet.setCircleHoleRadius(4f)
        enterpriseDataSet.setDrawValues(false)

        productDataSet.setMode(LineDataSet.Mode.LINEAR)
        productDataSet.setColor(resources.getColor(R.color.color_2A8EFF))
        productDataSet.setLineWidth(2f)
        productDataSet.setDrawCircles(false)//false不画圆点
        productDataSet.setCircleRadius(4f)//设置点的大小
        productDataSet.setCircleColor(resources.getColor(R.color.color_2A8EFF))
        productDataSet.setCircleHoleRadius(4f)
        productDataSet.setDrawValues(false)
        val mineLineChart = findViewById<LineChart>(R.id.lineChart)
        //添加背景色
        mineLineChart.setBackgroundColor(resources.getColor(R.color.color_FFFFFFFF))
        //设置自定义气泡
        val mv = XYMarkerView(
            this, enterpriseData,
            enterpriseDataList, productDataList
        )
        mv.setChartView(mineLineChart)
        mineLineChart.setMarker(mv)
        //是否可以缩放
        mineLineChart.setScaleEnabled(false)

        //设置数据
        mineLineChart.setData(dataSets)

        val description: Description = mineLineChart.getDescription()
        // Because the description is disabled, the position, text, size and colour set below are
        // not shown.
        description.setEnabled(false) //不显示描述
        description.setPosition(10f, 20f)
        description.setTextAlign(Paint.Align.LEFT)
        description.setText("近7日数据概览")
        // The library's setTextSize takes a dp value, so the pixel dimension is converted to dip
        // first.
        description.setTextSize(DensityScreenUtils.px2dip(this, resources.getDimension(R.dimen.x24)).toFloat())
        description.setTextColor(resources.getColor(R.color.color_666666))

        val legend: Legend = mineLineChart.legend
        //折线图例 标签 设置
        legend.setEnabled(false) //是否显示
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)

        val xAxis: XAxis = mineLineChart.xAxis
        xAxis.setDrawGridLines(false) // 设置X轴上绘制的网格线是否可见,false代表隐藏灰色的网格线
        // Granularity 1 lets axis labels fall only on whole-number x steps, so each label maps to
        // one index.
        xAxis.setGranularity(1f) //轴线粗细
        xAxis.setGridColor(resources.getColor(R.color.color_E8EBF3)) //轴线颜色
        xAxis.setDrawAxisLine(false)
        xAxis.setAxisLineWidth(1f)
        xAxis.setAxisLineColor(resources.getColor(R.color.color_E8EBF3))
        xAxis.setTextColor(resources.getColor(R.color.color_999999))
        xAxis.setTextSize(DensityScreenUtils.px2dip(this, resources.getDimension(R.dimen.x20)).toFloat())
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM) //设置x轴位置在底部
        // x 值为从 1 开始的序号，标签显示对应日期去掉年份后的部分
        xAxis.setValueFormatter(object : ValueFormatter() {
            // The float x is truncated to an index. Index 0, or anything past the table count,
            // gets an empty label. Otherwise the text after the first '-' of that day's date is
            // kept and the remaining dashes become '/', so a "YYYY-MM-DD" date shows as "MM/DD".
            // If a date has no '-', indexOf returns -1 and the whole string is kept. Labels always
            // come from the enterprise tables, even where only product points exist.
            override fun getFormattedValue(value: Float): String {
                val index = value.toInt()
                return if (index > enterpriseData.count() || index <= 0)
                    ""
                else
                    enterpriseData[index - 1].date.substring(enterpriseData[index - 1].date.indexOf("-") + 1).replace("-", "/")
            }
        })
        // The axis starts at 0, so the first data point at x = 1 sits one step in from the left
        // edge.
        xAxis.setAxisMinimum(0f)
        // This asks for about seven labels without forcing the exact count.
        xAxis.setLabelCount(7, false)

        //获取左侧Y轴
        val leftYAxis: YAxis = mineLineChart.axisLeft
        val rightYAxis = mineLineChart.axisRight
        rightYAxis.setEnabled(false)
        leftYAxis.setDrawGridLines(false)//是否画网格线
        leftYAxis.setGranularity(1f)
        leftYAxis.setGridColor(resources.getColor(R.color.color_E8EBF3))
        leftYAxis.setDrawAxisLine(true)
        leftYAxis.setAxisLineWidth(1f)
        leftYAxis.setAxisLineColor(resources.getColor(R.color.color_E8EBF3))
        leftYAxis.setTextColor(resources.getColor(R.color.color_999999))
        leftYAxis.setTextSize(DensityScreenUtils.px2dip(this, resources.getDimension(R.dimen.x20)).toFloat())
        // The left axis top is set from the highest value of both lines, so neither is clipped.
        val maxEntry = (enterpriseData + produceData).maxBy { it.value }
        if (maxEntry != null) {
            // Adding a fifth of the maximum leaves headroom above the highest point: a maximum of
            // 50 gives an axis top of 60.
            leftYAxis.setAxisMaximum((maxEntry.value + maxEntry.value / 5).toFloat())
        }
        // With the minimum at 0, the lines are drawn against a zero baseline rather than the
        // lowest value.
        leftYAxis.setAxisMinimum(0f)
        leftYAxis.setLabelCount(5, false)
        // The lines grow upward from the x-axis over 1500 ms when the data is shown.
        mineLineChart.animateY(1500)//数据更新动画
    }
}
