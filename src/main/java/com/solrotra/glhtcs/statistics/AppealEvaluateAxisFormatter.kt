/*
 * Labels x positions 1 to 3 with the three satisfaction levels of the evaluation bars, and gives
 * every other position an empty label.
 */
package com.solrotra.glhtcs.statistics

import com.github.mikephil.charting.formatter.ValueFormatter

class AppealEvaluateAxisFormatter : ValueFormatter() {

    override fun getFormattedValue(value: Float): String {
        return when(value.toInt()) {
            1 -> { "非常满意" }
            2 -> { "满意" }
            3 -> { "不满意" }
            else -> { "" }
        }
    }

}
