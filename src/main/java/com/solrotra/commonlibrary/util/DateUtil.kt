/*
 * Converts between Date and String with a fresh SimpleDateFormat per call, so no formatter is
 * shared across threads.
 */
package com.solrotra.commonlibrary.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * 日期与字符串互转
 */
class DateUtil {
    companion object {

        fun parseStrToDate(str: String, pattern: String): Date? =
            try {
                SimpleDateFormat(pattern, Locale.CHINA).parse(str)
            } catch (e: Exception) {
                null
            }

        /**
         * A null date formats to an empty string; an invalid pattern still throws here.
         */
        fun parseDateToStr(date: Date?, pattern: String): String =
            if (date == null) "" else SimpleDateFormat(pattern, Locale.CHINA).format(date)
    }
}
