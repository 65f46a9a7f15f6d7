/*
 * A LinearLayout panel that inflates one statistics layout and fills it in two parts. setView
 * writes the summary numbers, the week and day change indicators and a tooltip, while the other
 * public methods feed the bar chart and the two pie charts. The Int passed at construction is
 * resolved through StatisticsType on each setView call, and the result picks the title, labels and
 * unit, and whether the average shows as a percent. Both setAppealEvaluateBarData overloads draw
 * into the same bar chart and replace its data, so the one called last is what shows. The pie
 * charts hand their slice text to the formatter classes, which read each PieEntry's data.
 */
package com.solrotra.glhtcs.statistics

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.stats.StatisticsType
import app.stats.StatisticsView as StatisticsViewInterface
import com.solrotra.commonlibrary.domain.Statistics
import com.solrotra.commonlibrary.domain.StatisticsEvaluate
import com.solrotra.commonlibrary.domain.StatisticsPieData
import com.solrotra.commonlibrary.domain.Table
import com.solrotra.commonlibrary.util.DensityScreenUtils
import com.solrotra.glhtcs.R
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import it.sephiroth.android.library.xtooltip.Tooltip
import java.math.RoundingMode
import java.text.NumberFormat

class StatisticsAppealView @JvmOverloads constructor(
    context: Context,
    private val statisticsType: Int
): LinearLayout(context), StatisticsViewInterface {


    /**
     * Slice colours for both pie charts: slice i takes colors[i % 6], so a seventh slice reuses
     * the first colour.
     */
    private val colors:List<Int> = listOf(
        Color.parseColor("#3AA1FF"),
        Color.parseColor("#36CBCB"),
        Color.parseColor("#36B563"),
        Color.parseColor("#FBD837"),
        Color.parseColor("#F9671E"),
        Color.parseColor("#975FE5")
    )

    /**
     * Inflating with this view as root attaches the layout to it and returns this view, so every
     * findViewById below searches the inflated children.
     */
    private val rootView:View = View.inflate(context, R.layout.layout_statistic_appeal_view, this)

    /**
     * Formats a count or average as a whole number, rounding half up with locale grouping; in an
     * English locale 2.5 gives 3 and 1234.4 gives 1,234. Null returns null, which leaves the
     * target TextView empty.
     */
    private fun convertRate2DecimalInteger(rate:Double?):String? {
        if(rate == null) return null
        val formatter = NumberFormat.getIntegerInstance()
        formatter.maximumFractionDigits = 0
        formatter.roundingMode = RoundingMode.HALF_UP
        return formatter.format(rate)
    }

    /**
     * Formats a fraction as a whole percent, rounding half up after the multiply by 100; in an
     * English locale 0.125 gives 13% and -0.04 gives -4%. Null returns null.
     */
    private fun convertRate2DecimalPercent(rate:Double?):String? {
        if(rate == null) return null
        val formatter = NumberFormat.getPercentInstance()
        formatter.maximumFractionDigits = 0
        formatter.roundingMode = RoundingMode.HALF_UP
        return formatter.format(rate)
    }

    /**
     * Fills only the summary area and touches no chart, so the chart setters can run before or
     * after it.
     */
    override fun setView(statistics: Statistics) {
        // The resolved type supplies the title, daily label, unit and tooltip text used in the
        // rest of this method.
        val statisticsType = StatisticsType.NONE.getByCode(this.statisticsType)

        rootView.findViewById<TextView>(R.id.tvTitle).text = statisticsType.title
        rootView.findViewById<TextView>(R.id.tvAverageTitle).text = statisticsType.dailyLabel

        rootView.findViewById<TextView>(R.id.tvUnit).text = statisticsType.unit
        rootView.findViewById<TextView>(R.id.tvAverageUnit).text = statisticsType.unit

        // An AppealSubmit average is a rate. It shows as a percent that carries its own % sign, so
        // the average unit label is hidden. Every other type shows a rounded number beside the
        // unit.
        if(statisticsType == StatisticsType.AppealSubmit) {
            rootView.findViewById<TextView>(R.id.tvAverage).text = convertRate2DecimalPercent(statistics.getAverage())
            rootView.findViewById<TextView>(R.id.tvAverageUnit).visibility = GONE
        } else {
            rootView.findViewById<TextView>(R.id.tvAverage).text = convertRate2DecimalInteger(statistics.getAverage())
        }
        rootView.findViewById<TextView>(R.id.tvTotal).text = convertRate2DecimalInteger(statistics.getTotal())

        // The week change is a fraction, so 0.3 shows as 30%.
        rootView.findViewById<TextView>(R.id.tvWeekHuanbi).text = convertRate2DecimalPercent(statistics.getHuanbiWeek())

        // Only a strictly positive change gets the up arrow and the F9671E colour. A change of
        // exactly zero takes the else branch and shows the down arrow, like a drop.
        if(statistics.getHuanbiWeek() > 0) {
            rootView.findViewById<TextView>(R.id.tvWeekHuanbi).setTextColor(resources.getColor(R.color.color_F9671E))
            rootView.findViewById<ImageView>(R.id.ivWeekHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_up)
        } else {
            rootView.findViewById<TextView>(R.id.tvWeekHuanbi).setTextColor(resources.getColor(R.color.color_05A93F))
            rootView.findViewById<ImageView>(R.id.ivWeekHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_down)
        }

        rootView.findViewById<TextView>(R.id.tvDayHuanbi).text = convertRate2DecimalPercent(statistics.getHuanbiDay())

        // The same rule applies as for the week change: zero takes the down-arrow branch.
        if(statistics.getHuanbiDay() > 0) {
            rootView.findViewById<TextView>(R.id.tvDayHuanbi).setTextColor(resources.getColor(R.color.color_F9671E))
            rootView.findViewById<ImageView>(R.id.ivDayHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_up)
        } else {
            rootView.findViewById<TextView>(R.id.tvDayHuanbi).setTextColor(resources.getColor(R.color.color_05A93F))
            rootView.findViewById<ImageView>(R.id.ivDayHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_down)
        }

        // Each call replaces the earlier listener. The lambda captures the type resolved in this
        // call and shows its description below the tapped icon for 2000 ms, with a 400 ms fade and
        // no overlay.
        rootView.findViewById<ImageView>(R.id.ivStatisticsTips).setOnClickListener {
            Tooltip.Builder(context)
                .anchor(it, 0, 0, true)
                .text(statisticsType.description)
                .styleId(R.style.ToolTipAltStyle)
                .arrow(true)
                .floatingAnimation(Tooltip.Animation.DEFAULT)
                .showDuration(2000L)
                .fadeDuration(400)
                .overlay(false)
                .create()
                .show(it, Tooltip.Gravity.BOTTOM, true)
        }
    }

    /**
     * Fills the shared bar chart with two series side by side, each day's pair grouped around
     * x = 1, 2, ..., so the date formatter can map x back to list index x-1.
     */
    fun setAppealEvaluateBarData(enterpriseData: List<Table>, produceData: List<Table>) {

        // This chart is shared with the other setAppealEvaluateBarData overload, and each call
        // replaces what the other drew.
        val appealEvaluateBarChat = rootView.findViewById<BarChart>(R.id.appealEvaluateBarChat)

        // Each series is numbered from x = 1 on its own, so the n-th item of both lists shares
        // slot n. Axis labels come only from enterpriseData, so produceData must list the same
        // dates in the same order for the labels to match.
        var i = 0
        val enterpriseEntries = ArrayList<BarEntry>()
        for (item in enterpriseData) {
            enterpriseEntries.add(BarEntry((++i).toFloat(), item.getValue().toFloat()))
        }

        var j = 0
        val produceEntries = ArrayList<BarEntry>()
        for (item in produceData) {
            produceEntries.add(BarEntry((++j).toFloat(), item.getValue().toFloat()))
        }

        val enterpriseEvaluateSet: BarDataSet = BarDataSet(enterpriseEntries, "非常满意")
        val produceEvaluateSet: BarDataSet = BarDataSet(produceEntries, "满意")

        val groupBarData = BarData()
        groupBarData.addDataSet(enterpriseEvaluateSet)
        groupBarData.addDataSet(produceEvaluateSet)
        // The bar width has to be set before groupBars, which reads it to place the bars.
        groupBarData.barWidth = 0.4f
        // groupBars rewrites the entries' x values. Each group is 0.2 + 2 × (0.4 + 0) = 1.0 wide,
        // so starting at 0.5 the first pair sits at 0.8 and 1.2, centred on x = 1, where the date
        // formatter puts the first date. Changing any of these widths moves the bars off their
        // labels.
        groupBarData.groupBars(0.5f, 0.2f, 0f)

        // The sets are styled after being added, but BarData holds these same objects, so the
        // colours still apply.
        enterpriseEvaluateSet.setColor(resources.getColor(R.color.color_05A93F))
        enterpriseEvaluateSet.setDrawValues(false)

        produceEvaluateSet.setColor(resources.getColor(R.color.color_2A8EFF))
        produceEvaluateSet.setDrawValues(false)

        appealEvaluateBarChat.setBackgroundColor(resources.getColor(R.color.color_FFFFFFFF))

        appealEvaluateBarChat.data = groupBarData

        val description = appealEvaluateBarChat.description
        description.setEnabled(false)
        description.setPosition(10f, 20f)
        description.setTextAlign(Paint.Align.LEFT)
        description.setText("近7日数据概览")
        // The chart's setTextSize takes dp, so the pixel dimension goes through px2dip first.
        description.setTextSize(
            DensityScreenUtils.px2dip(context, resources.getDimension(R.dimen.x24)).toFloat())
        description.setTextColor(resources.getColor(R.color.color_666666))

        val legend = appealEvaluateBarChat.legend
        legend.setEnabled(false)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)

        val xAxis = appealEvaluateBarChat.xAxis
        xAxis.setDrawGridLines(false)
        // Granularity 1 keeps labels on whole x values, the only ones the date formatter maps to
        // list items.
        xAxis.setGranularity(1f)
        xAxis.setGridColor(resources.getColor(R.color.color_E8EBF3))
        xAxis.setDrawAxisLine(false)
        xAxis.setAxisLineWidth(1f)
        xAxis.setAxisLineColor(resources.getColor(R.color.color_E8EBF3))
        xAxis.setTextColor(resources.getColor(R.color.color_999999))
        xAxis.setTextSize(
            DensityScreenUtils.px2dip(context, resources.getDimension(R.dimen.x20)).toFloat())
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setValueFormatter(AppealDateAxisFormatter(enterpriseData))
        // The axis starts at 0, so the first group, which begins at 0.5, stays inside it; the
        // formatter gives x = 0 an empty label.
        xAxis.setAxisMinimum(0f)
        // The label count is seven, one per day, with force off, so the library may draw fewer.
        xAxis.setLabelCount(7, false)

        val leftAxis = appealEvaluateBarChat.axisLeft
        val rightAxis = appealEvaluateBarChat.axisRight
        rightAxis.setEnabled(false)
        leftAxis.setDrawGridLines(false)
        leftAxis.setGranularity(1f)
        leftAxis.setGridColor(resources.getColor(R.color.color_E8EBF3))
        leftAxis.setDrawAxisLine(true)
        leftAxis.setAxisLineWidth(1f)
        leftAxis.setAxisLineColor(resources.getColor(R.color.color_E8EBF3))
        leftAxis.setTextColor(resources.getColor(R.color.color_999999))
        leftAxis.setTextSize(
            DensityScreenUtils.px2dip(context, resources.getDimension(R.dimen.x20)).toFloat())

        // leave a fifth of headroom above the highest bar of either series
        val yMax = (enterpriseData + produceData).maxByOrNull { it.getValue() }?.getValue()
        // A top value of 10 gives an axis maximum of 12. If both lists are empty no maximum is set
        // here, so one left on this chart by an earlier call stays in force.
        yMax?.let {
            leftAxis.setAxisMaximum((it + it / 5).toFloat())
        }
        leftAxis.setAxisMinimum(0f)
        leftAxis.setLabelCount(5, false)

        // Both animations run for 1500 ms, so the bars grow along x and y together.
        appealEvaluateBarChat.animateX(1500)
        appealEvaluateBarChat.animateY(1500)
    }

    /**
     * Each slice keeps its StatisticsPieData as entry data, which AppealCategoryLabelFormatter
     * casts back to build the text drawn beside the slice.
     */
    fun setAppealCategoriesPieData(categories: List<StatisticsPieData>) {

        val appealCategoryPieChat = rootView.findViewById<PieChart>(R.id.appealCategoryPieChat)

        val entries: List<PieEntry> = categories.map {
            PieEntry(it.getValue().toFloat(), it.getText(), it)
        }.toList()

        val pieDataSet = PieDataSet(entries, "")

        // Colours follow slice order and wrap after six.
        val colorsList = categories.mapIndexed { index, _ ->
            colors[index % colors.size]
        }.toList()

        pieDataSet.setColors(colorsList)

        // Labels sit outside the slices, joined to them by light gray lines whose first part is
        // offset by 80% of the slice size.
        pieDataSet.setValueLinePart1OffsetPercentage(80f)
        pieDataSet.setValueLineColor(Color.LTGRAY)

        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)

        val pieData = PieData(pieDataSet)
        appealCategoryPieChat.data = pieData
        // The formatter is set after the data is given to the chart; it is the same PieData
        // object, so the chart still uses it.
        pieData.setValueFormatter(AppealCategoryLabelFormatter())

        pieData.setValueTextColor(Color.parseColor("#333333"))
        pieData.setValueTextSize(12f)

        val description = appealCategoryPieChat.description
        description.setEnabled(false)

        val legend = appealCategoryPieChat.legend
        legend.setEnabled(false)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)

        // The hole covers 60% of the radius, and alpha 0 hides the translucent ring around it.
        appealCategoryPieChat.holeRadius = 60f
        appealCategoryPieChat.setTransparentCircleAlpha(0)
        appealCategoryPieChat.isRotationEnabled = true

        // Entry labels stay off because the formatted value text already includes the category
        // text.
        appealCategoryPieChat.setDrawEntryLabels(false)

        appealCategoryPieChat.setEntryLabelColor(Color.parseColor("#333333"))
        appealCategoryPieChat.setEntryLabelTextSize(12f)
        appealCategoryPieChat.rotationAngle = 0f

        // The extra 10 at the top and bottom leaves room for the labels drawn outside the slices.
        appealCategoryPieChat.setExtraOffsets(0f, 10f, 0f, 10f)
        appealCategoryPieChat.animateXY(1500, 1500)
    }

    /**
     * Draws three bars at x = 1, 2, 3 in the order getFcmy, getMy, getBmy, the same order in which
     * AppealEvaluateAxisFormatter labels them, so the two must change together.
     */
    fun setAppealEvaluateBarData(evaluateData: StatisticsEvaluate) {

        val appealEvaluateBarChat = rootView.findViewById<BarChart>(R.id.appealEvaluateBarChat)


        val entries = ArrayList<BarEntry>()

        val evaluateYValues = arrayOf(
            evaluateData.getFcmy(),
            evaluateData.getMy(),
            evaluateData.getBmy())

        evaluateYValues.forEachIndexed { index, value ->
            entries.add(BarEntry((index+1).toFloat(), value.toFloat()))
        }

        // A single set is not grouped, so each bar stays centred on its whole x value.
        val evaluateSet: BarDataSet = BarDataSet(entries, "企业诉求评价统计")

        val barData = BarData()
        barData.addDataSet(evaluateSet)

        evaluateSet.setColor(resources.getColor(R.color.color_3a5cff))
        evaluateSet.setDrawValues(false)

        appealEvaluateBarChat.setBackgroundColor(resources.getColor(R.color.color_FFFFFFFF))

        appealEvaluateBarChat.data = barData

        val description = appealEvaluateBarChat.description
        description.setEnabled(false)
        description.setPosition(10f, 20f)
        description.setTextAlign(Paint.Align.LEFT)
        description.setText("近7日数据概览")
        description.setTextSize(
            DensityScreenUtils.px2dip(context, resources.getDimension(R.dimen.x24)).toFloat())
        description.setTextColor(resources.getColor(R.color.color_666666))

        val legend = appealEvaluateBarChat.legend
        legend.setEnabled(false)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)

        val xAxis = appealEvaluateBarChat.xAxis
        xAxis.setDrawGridLines(false)
        xAxis.setGranularity(1f)
        xAxis.setGridColor(resources.getColor(R.color.color_E8EBF3))
        xAxis.setDrawAxisLine(false)
        xAxis.setAxisLineWidth(1f)
        xAxis.setAxisLineColor(resources.getColor(R.color.color_E8EBF3))
        xAxis.setTextColor(resources.getColor(R.color.color_999999))
        xAxis.setTextSize(
            DensityScreenUtils.px2dip(context, resources.getDimension(R.dimen.x20)).toFloat())
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setValueFormatter(AppealEvaluateAxisFormatter())
        xAxis.setAxisMinimum(0f)
        // The label count follows the array size, three, one per bar.
        xAxis.setLabelCount(evaluateYValues.size, false)

        val leftAxis = appealEvaluateBarChat.axisLeft
        val rightAxis = appealEvaluateBarChat.axisRight
        rightAxis.setEnabled(false)
        leftAxis.setDrawGridLines(false)
        leftAxis.setGranularity(1f)
        leftAxis.setGridColor(resources.getColor(R.color.color_E8EBF3))
        leftAxis.setDrawAxisLine(true)
        leftAxis.setAxisLineWidth(1f)
        leftAxis.setAxisLineColor(resources.getColor(R.color.color_E8EBF3))
        leftAxis.setTextColor(resources.getColor(R.color.color_999999))
        leftAxis.setTextSize(
            DensityScreenUtils.px2dip(context, resources.getDimension(R.dimen.x20)).toFloat())
        // The array always holds three values, so a maximum is always set here, replacing any left
        // by the other overload. Values 5, 10 and 0 give an axis top of 12.
        evaluateYValues.maxOrNull()?.let {
            leftAxis.setAxisMaximum((it + it / 5).toFloat())
        }
        leftAxis.setAxisMinimum(0f)
        leftAxis.setLabelCount(5, false)

        appealEvaluateBarChat.animateX(1500)
        appealEvaluateBarChat.animateY(1500)
    }

    /**
     * Each slice shows two texts. The entry label is the share text built below, drawn because
     * entry labels are on. The value text is the handled or pending count from
     * AppealHandlerLabelFormatter.
     */
    fun setAppealHandlerPieData(handlers: List<StatisticsPieData>) {

        val appealHandlerPieChat = rootView.findViewById<PieChart>(R.id.appealHandlerPieChat)

        val entries: List<PieEntry> = handlers.map {
            val percent = "占比 ${it.getPercent()}"
            PieEntry(it.getValue().toFloat(), percent, it)
        }.toList()

        val pieDataSet = PieDataSet(entries, "")

        val colorsList = handlers.mapIndexed { index, _ ->
            colors[index % colors.size]
        }.toList()

        pieDataSet.setColors(colorsList)

        pieDataSet.setValueLinePart1OffsetPercentage(80f)
        pieDataSet.setValueLineColor(Color.LTGRAY)

        pieDataSet.setXValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE)

        val pieData = PieData(pieDataSet)
        appealHandlerPieChat.data = pieData

        pieData.setValueFormatter(AppealHandlerLabelFormatter())

        pieData.setValueTextColor(Color.parseColor("#333333"))
        pieData.setValueTextSize(12f)

        val description = appealHandlerPieChat.description
        description.setEnabled(false)

        val legend = appealHandlerPieChat.legend
        legend.setEnabled(false)
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP)
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT)

        appealHandlerPieChat.holeRadius = 60f
        appealHandlerPieChat.setTransparentCircleAlpha(0)
        appealHandlerPieChat.isRotationEnabled = true

        // Unlike the category chart, entry labels are drawn here, because they carry the share
        // text.
        appealHandlerPieChat.setDrawEntryLabels(true)

        appealHandlerPieChat.setEntryLabelColor(Color.parseColor("#333333"))
        appealHandlerPieChat.setEntryLabelTextSize(12f)
        // The first slice starts 15 degrees off the category chart's starting angle of 0.
        appealHandlerPieChat.rotationAngle = -15f

        appealHandlerPieChat.setExtraOffsets(0f, 10f, 0f, 10f)
        appealHandlerPieChat.animateXY(1500, 1500)
    }

}
