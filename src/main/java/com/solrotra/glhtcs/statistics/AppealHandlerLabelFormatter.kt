/*
 * Builds the value text for the handler pie from the entry's StatisticsPieData, as a pending or
 * handled count. getPieLabel stores the entry, and the base getPieLabel then calls
 * getFormattedValue, which reads it. With no stored entry the raw number is returned.
 */
package com.solrotra.glhtcs.statistics

import com.solrotra.commonlibrary.domain.StatisticsPieData
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class AppealHandlerLabelFormatter : ValueFormatter() {

    // entry of the label callback, used for the value text that follows
    var pieEntry:PieEntry? = null

    override fun getPieLabel(value: Float, entry: PieEntry?): String {
        this.pieEntry = entry
        return super.getPieLabel(value, entry)
    }

    override fun getFormattedValue(value: Float): String {
        this.pieEntry?.apply {
            val pieData = this.getData() as StatisticsPieData
            val key = pieData.getText()
            val value = pieData.getValue()
            val percent = pieData.getPercent()
            // Only text containing the pending marker shows as pending; every other slice,
            // whatever its text, is shown as handled.
            if(key.contains("未处理")) {
                return  "待处理 ${value}条"
            } else {
                return  "已处理 ${value}条"
            }
        }
        return value.toString()
    }
}
