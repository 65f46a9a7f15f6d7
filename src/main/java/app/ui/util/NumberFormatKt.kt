package app.ui.util

import java.text.DecimalFormat

/** 按指定的模式格式化 */
fun Double.formatDecimal(pattern: String): String = DecimalFormat(pattern).format(this)
