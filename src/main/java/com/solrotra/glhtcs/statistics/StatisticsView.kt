/*
 * Shows one statistics card whose kind is fixed by the type code given to the constructor. setView
 * resolves that code to a StatisticsType for the title, labels, units and tooltip text. It then
 * writes the total, average, huanbiDay and huanbiWeek values from Statistics into the inflated
 * layout. The numbers go through two formatters that round half up, to whole numbers or to whole
 * percents. Each huanbi value also picks a color and an arrow by its sign, and a click on the tips
 * icon shows the type's description in a tooltip.
 */
package com.solrotra.glhtcs.statistics

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.stats.StatisticsType
import app.stats.StatisticsView as StatisticsViewInterface
import com.solrotra.commonlibrary.domain.Statistics
import com.solrotra.glhtcs.R
import it.sephiroth.android.library.xtooltip.Tooltip
import java.math.RoundingMode
import java.text.NumberFormat

class StatisticsView : LinearLayout, StatisticsViewInterface {
    /**
     * Kept from construction; setView resolves it again on each call.
     */
    private val type: Int
    private lateinit var mView: View

    constructor(context: Context, type: Int) : super(context) {
        this.type = type
        mView = View.inflate(context, R.layout.layout_statistic_view, this)
    }

    /**
     * Rounds half up with no fraction digits, so 12.5 becomes "13". The integer instance also
     * groups digits by the default locale. A null rate yields null instead of text.
     */
    private fun convertRate2DecimalInteger(rate: Double?): String? {
        return rate?.let { it ->
            val nf: NumberFormat = NumberFormat.getIntegerInstance()
            nf.maximumFractionDigits = 0 // 不保留小数
            nf.roundingMode = RoundingMode.HALF_UP // 取整

            return nf.format(it)
        }
    }

    /**
     * The percent instance multiplies by 100 before rounding, so 0.256 gives "26%" and 0.125 gives
     * "13%". A null rate yields null.
     */
    private fun convertRate2DecimalPercent(rate: Double?): String? {

        return rate?.let { it ->
            //获取百分比格式化对象
            val nf: NumberFormat = NumberFormat.getPercentInstance()
            nf.maximumFractionDigits = 0 // 不保留小数
            nf.roundingMode = RoundingMode.HALF_UP // 取整
            return nf.format(it)
        }
    }


    override fun setView(statistics: Statistics) {
        val statisticsType: StatisticsType = StatisticsType.NONE.getByCode(type)
        mView.findViewById<TextView>(R.id.tvTitle).text = statisticsType.title
        mView.findViewById<TextView>(R.id.tvAverageTitle).text = statisticsType.dailyLabel
        mView.findViewById<TextView>(R.id.tvUnit).text = statisticsType.unit
        mView.findViewById<TextView>(R.id.tvAverageUnit).text = statisticsType.unit

        // For AppealSubmit the average is shown as a percent, so the unit label is hidden because
        // the text already carries the percent sign.
        if (statisticsType == StatisticsType.AppealSubmit) {
            mView.findViewById<TextView>(R.id.tvAverage).text =
                convertRate2DecimalPercent(statistics.average)
            mView.findViewById<TextView>(R.id.tvAverageUnit).visibility = View.GONE
        } else {
            mView.findViewById<TextView>(R.id.tvAverage).text =
                convertRate2DecimalInteger(statistics.average)
        }
        mView.findViewById<TextView>(R.id.tvTotal).text =
            convertRate2DecimalInteger(statistics.total)
        mView.findViewById<TextView>(R.id.tvWeekHuanbi).text =
            convertRate2DecimalPercent(statistics.huanbiWeek)
        // Only a strictly positive value counts as a rise. Zero and negative values both get the
        // green color and the down arrow.
        if (statistics.huanbiWeek > 0) {
            mView.findViewById<TextView>(R.id.tvWeekHuanbi)
                .setTextColor(resources.getColor(R.color.color_F9671E))
            mView.findViewById<ImageView>(R.id.ivWeekHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_up)
        } else {
            mView.findViewById<TextView>(R.id.tvWeekHuanbi)
                .setTextColor(resources.getColor(R.color.color_05A93F))
            mView.findViewById<ImageView>(R.id.ivWeekHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_down)
        }
        // Applies the same sign rule and formatting as the week value, this time to huanbiDay.
        mView.findViewById<TextView>(R.id.tvDayHuanbi).text =
            convertRate2DecimalPercent(statistics.huanbiDay)
        if (statistics.huanbiDay > 0) {
            mView.findViewById<TextView>(R.id.tvDayHuanbi)
                .setTextColor(resources.getColor(R.color.color_F9671E))
            mView.findViewById<ImageView>(R.id.ivDayHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_up)
        } else {
            mView.findViewById<TextView>(R.id.tvDayHuanbi)
                .setTextColor(resources.getColor(R.color.color_05A93F))
            mView.findViewById<ImageView>(R.id.ivDayHuanbi).setImageResource(R.mipmap.ic_statistics_arrow_down)
        }

        // Each setView call replaces the previous listener, so the tooltip uses the type resolved
        // in the latest call.
        mView.findViewById<ImageView>(R.id.ivStatisticsTips).setOnClickListener {
            val builder = Tooltip.Builder(context)
            // Anchored at the tapped icon with no offset, the tooltip shows below it for 2000 ms,
            // fades over 400 ms and has no overlay.
            builder.anchor(it, 0, 0, true)
                .text(statisticsType.description)
                .styleId(R.style.ToolTipAltStyle)
                .arrow(true)
                .floatingAnimation(Tooltip.Animation.DEFAULT) // default Animation
                .showDuration(2000)
                .fadeDuration(400)
                .overlay(false)
                .create().run {
                    show(it, Tooltip.Gravity.BOTTOM, true)
                }
        }
    }


}
