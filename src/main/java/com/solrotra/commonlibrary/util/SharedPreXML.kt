/*
 * Wraps one private SharedPreferences file named XML_NAME. Every instance opens the same file
 * through the application context, so an activity context passed in is not held.
 */
package com.solrotra.commonlibrary.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 本地xml存储：所有键值保存在同一个 SharedPreferences 文件中
 */
class SharedPreXML(context: Context) {

    private val sp: SharedPreferences =
        context.applicationContext.getSharedPreferences(XML_NAME, Context.MODE_PRIVATE)

    /**
     * The elvis fallback satisfies Kotlin nullability; a missing key already returns defValue.
     */
    fun getString(key: String, defValue: String): String = sp.getString(key, defValue) ?: defValue

    fun setString(key: String, value: String?) {
        // apply updates memory at once and writes to disk in the background.
        sp.edit().putString(key, value).apply()
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean = sp.getBoolean(key, defValue)

    fun setBoolean(key: String, value: Boolean) {
        sp.edit().putBoolean(key, value).apply()
    }

    /**
     * A missing key reads as 0.
     */
    fun getLong(key: String): Long = sp.getLong(key, 0L)

    fun setLong(key: String, value: Long) {
        sp.edit().putLong(key, value).apply()
    }

    companion object {
        const val XML_NAME = "glhtcs_xml"
    }
}
