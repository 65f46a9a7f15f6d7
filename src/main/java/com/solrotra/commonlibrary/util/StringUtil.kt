/*
 * Null-tolerant string checks; null counts as empty and is never a valid number.
 */
package com.solrotra.commonlibrary.util

/**
 * 字符串工具类
 */
class StringUtil {
    companion object {

        /**
         * A string of spaces is not empty; only null or zero length count.
         */
        @JvmStatic
        fun isEmpty(str: CharSequence?): Boolean = str == null || str.isEmpty()

        /**
         * 手机号：1开头的11位数字
         */
        @JvmStatic
        fun isMobile(str: String?): Boolean = str != null && Regex("^1[3-9]\\d{9}$").matches(str)

        /**
         * 固定电话：可带区号，如 010-12345678
         */
        @JvmStatic
        fun isPhone(str: String?): Boolean = str != null && Regex("^(0\\d{2,3}-?)?\\d{7,8}$").matches(str)
    }
}
