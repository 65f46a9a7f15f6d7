/*
 * Turns an x-axis value into a label from the date of enterpriseData at index x-1. It drops
 * everything up to the first hyphen and shows the remaining hyphens as slashes. An x of zero or
 * less, or beyond the list size, gives an empty label.
 */
package com.solrotra.glhtcs.statistics

import com.solrotra.commonlibrary.domain.Table
import com.github.mikephil.charting.formatter.ValueFormatter

class AppealDateAxisFormatter(private val enterpriseData: List<Table>) : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        val intValue = value.toInt()
        if(intValue > enterpriseData.size || intValue <= 0) return ""

        val dateString = enterpriseData[intValue-1].getDate()
        val startIndex = dateString.indexOf("-") + 1
        val date = dateString.substring(startIndex)

        return date.replace("-", "/")
    }
}
