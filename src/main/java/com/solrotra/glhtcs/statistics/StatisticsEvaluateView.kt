/*
 * Draws a two-series grouped bar chart from enterpriseData and produceData, one group per list
 * position, with x-axis labels taken from the dates in enterpriseData. The constructor inflates
 * the layout, and setAppealEvaluateBarData must run after it to build the entries, style the chart
 * and axes, and start the animation. AxisDateFormatter turns each group's x value back into a list
 * index to pick its label. The left axis maximum is derived from the largest value across both
 * lists.
 */
package com.solrotra.glhtcs.statistics

import android.content.Context
import android.graphics.Paint
import android.view.View
import android.widget.LinearLayout
import app.stats.StatisticsView as StatisticsViewInterface
import com.solrotra.commonlibrary.domain.Statistics
import com.solrotra.commonlibrary.domain.Table
import com.solrotra.commonlibrary.util.DensityScreenUtils
import com.solrotra.glhtcs.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class StatisticsEvaluateView : LinearLayout, StatisticsViewInterface {

    /**
     * Because this is passed as the root, View.inflate returns this layout itself, so lookups
     * through mView search the inflated children.
     */
    private lateinit var mView: View

    constructor(context: Context) : super(context) {
        mView = View.inflate(context, R.layout.layout_statistic_evaluate_view, this)
    }

    fun setAppealEvaluateBarData(enterpriseData: List<Table>, produceData: List<Table>) {
        val chart = mView.findViewById<BarChart>(R.id.evaluateBarChat)
        // Entry x values start at 1 so that group positions match the 1-based indexes
        // AxisDateFormatter reads back.
        var entries1: ArrayList<BarEntry> = ArrayList()
        enterpriseData.forEachIndexed { index, table ->
            entries1.add(BarEntry((index + 1).toFloat(), table.value.toFloat()))
        }

        var entries2: ArrayList<BarEntry> = ArrayList()
        produceData.forEachIndexed { index, table ->
            entries2.add(BarEntry((index + 1).toFloat(), table.value.toFloat()))
        }

        val dataSet1 = BarDataSet(entries1, "\u975e\u5e38\u6ee1\u610f")
        val dataSet2 = BarDataSet(entries2, "\u6ee1\u610f")
        // Both data sets must be added before groupBars, which rewrites the x of every entry
        // already in the data.
        val barData = BarData()
        barData.addDataSet(dataSet1)
        barData.addDataSet(dataSet2)
        // The two series stand side by side, one group a day centred on x = index + 1.
        barData.barWidth = 0.4f
        // Group width is 2 × (0.4 + 0) + 0.2 = 1.0, so starting from 0.5 group k spans 0.5 + k to
        // 1.5 + k. Changing barWidth or either spacing breaks the one-unit step the formatter
        // relies on.
        barData.groupBars(0.5f, 0.2f, 0f)

        dataSet1.color = resources.getColor(R.color.color_05A93F)
        dataSet1.setDrawValues(false)
        dataSet2.color = resources.getColor(R.color.color_2A8EFF)
        dataSet2.setDrawValues(false)

        chart.setBackgroundColor(resources.getColor(R.color.color_FFFFFFFF))
        chart.data = barData

        val mDescription = chart.description
        mDescription.isEnabled = false
        mDescription.setPosition(10f, 20f)
        mDescription.textAlign = Paint.Align.LEFT
        mDescription.text = "\u8fd17\u65e5\u6570\u636e\u6982\u89c8"
        // getDimension returns pixels while the chart's textSize setter takes dp, hence the px2dip
        // conversion.
        mDescription.textSize =
            DensityScreenUtils.px2dip(context, (resources.getDimension(R.dimen.x24))).toFloat()
        mDescription.textColor = resources.getColor(R.color.color_666666)

        val legend = chart.legend
        legend.isEnabled = false
        legend.verticalAlignment = Legend.LegendVerticalAlignment.TOP
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.RIGHT

        val xAxis = chart.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.granularity = 1f
        xAxis.gridColor = resources.getColor(R.color.color_E8EBF3)
        xAxis.setDrawAxisLine(false)
        xAxis.axisLineWidth = 1f
        xAxis.axisLineColor = resources.getColor(R.color.color_E8EBF3)
        xAxis.textColor = resources.getColor(R.color.color_999999)
        xAxis.textSize =
            DensityScreenUtils.px2dip(context, (resources.getDimension(R.dimen.x20))).toFloat()
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        // Labels come only from enterpriseData, so if produceData is longer, its extra groups get
        // empty labels.
        xAxis.valueFormatter = AxisDateFormatter(enterpriseData)
        // Starting the axis at 0 leaves room for the first group, which begins at 0.5.
        xAxis.axisMinimum = 0f
        xAxis.setLabelCount(7, false)

        val yAxisLeft = chart.axisLeft
        val yAxisRight = chart.axisRight
        yAxisRight.isEnabled = false // 隐藏右侧 Y 轴

        yAxisLeft.setDrawGridLines(false)
        yAxisLeft.granularity = 1f
        yAxisLeft.gridColor = resources.getColor(R.color.color_E8EBF3)
        yAxisLeft.setDrawAxisLine(true)
        yAxisLeft.axisLineWidth = 1f
        yAxisLeft.axisLineColor = resources.getColor(R.color.color_E8EBF3)
        yAxisLeft.textColor = resources.getColor(R.color.color_999999)
        yAxisLeft.textSize =
            DensityScreenUtils.px2dip(context, (resources.getDimension(R.dimen.x20))).toFloat()
        // The headroom is taken over both series. With both lists empty maxValue is null and the
        // chart picks its own maximum.
        val maxValue = (enterpriseData + produceData).maxByOrNull { it.value }?.value
        maxValue?.let {
            // Adds a fifth of the tallest bar as headroom, so a maximum of 50 gives an axis top of
            // 60.
            yAxisLeft.axisMaximum = (maxValue + maxValue / 5).toFloat()
        }
        yAxisLeft.axisMinimum = 0f
        yAxisLeft.setLabelCount(5, false)

        // Both axes animate over the same 1500 ms.
        chart.animateX(1500)
        chart.animateY(1500)
    }


    /**
     * Keeps the list given when the chart was built, so new dates need a fresh formatter from
     * another setAppealEvaluateBarData call.
     */
    class AxisDateFormatter(private val enterpriseData: List<Table>) : ValueFormatter() {

        override fun getFormattedValue(value: Float): String {
            // toInt truncates, so 3.0 and 3.7 both read item 2. Values of 0 or below, or above the
            // list size, give an empty label.
            val index = value.toInt()
            if (index <= enterpriseData.size && index > 0) {
                var date = enterpriseData.get(index - 1).date

                // 去掉年份，并把 "-" 换成 "/"
                date = date.substring(date.indexOf("-") + 1).replace("-", "/")
                return date
            }
            return ""
        }
    }

    /**
     * Data reaches this view only through setAppealEvaluateBarData; this interface method changes
     * nothing.
     */
    override fun setView(statistics: Statistics) {
    }

}
