package com.solrotra.glhtcs.statistics

import d.m.a.a.h.l_2

/**
 * Maps bar x positions 1..3 to satisfaction levels; other positions get an empty label.
 */
class AppealEvaluateAxisFormatter : l_2() {

    override fun a(value: Float): String {
        return when(value.toInt()) {
            1 -> { "非常满意" }
            2 -> { "满意" }
            3 -> { "不满意" }
            else -> { "" }
        }
    }

}
