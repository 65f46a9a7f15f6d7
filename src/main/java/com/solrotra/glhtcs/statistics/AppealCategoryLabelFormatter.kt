/*
 * Builds each pie slice's value text from the StatisticsPieData attached to the entry, as its text
 * and percent. getPieLabel stores the entry, and the base getPieLabel then calls
 * getFormattedValue, which reads it. With no stored entry the raw number is returned.
 */
package com.solrotra.glhtcs.statistics

import com.solrotra.commonlibrary.domain.StatisticsPieData
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.ValueFormatter

class AppealCategoryLabelFormatter : ValueFormatter() {

    // entry of the label callback, used for the value text that follows
    var pieEntry:PieEntry? = null

    override fun getPieLabel(value: Float, entry: PieEntry?): String {
        this.pieEntry = entry
        return super.getPieLabel(value, entry)
    }

    override fun getFormattedValue(value: Float): String {
        this.pieEntry?.apply {
            // Every entry must carry a StatisticsPieData as its data, or this cast throws.
            val pieData = this.getData() as StatisticsPieData
            return  "${pieData.getText()}：${pieData.getPercent()}"
        }
        return value.toString()
    }
}
