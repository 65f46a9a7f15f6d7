/*
 * Wraps an org.json JSONObject or JSONArray so callers can read and build JSON without type checks
 * or caught exceptions. create parses text and wrap accepts JSON containers, maps or collections;
 * any other value leaves rawData null, giving an empty wrapper. Key-based methods go through
 * asObject and index-based ones through asArray, which hand back a fresh empty container when
 * rawData is of the other kind or null, so reads fall back to defaults and writes do nothing.
 * Nested wrappers are stored by their raw container, so a child returned by getOrCreate or add
 * methods shares its container with the parent, and later edits to it show up in the parent.
 */
package com.solrotra.commonlibrary.util

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener

class JsonData {

    // Stores the raw JSON of nested wrappers instead of the wrapper itself.
    private fun unwrapValue(value: Any): Any? {
        if (value is JsonData) {
            return value.rawData
        }
        return value
    }

    /**
     * Null for an empty wrapper, otherwise a JSONObject or JSONArray; only wrap assigns it.
     */
    var rawData: Any? = null
        private set

    companion object {
        /**
         * Returned by toString when rawData is neither an object nor an array.
         */
        private var emptyText = ""
        fun newObject(): JsonData {
            // An empty HashMap passes through wrap's Map branch and becomes a new empty
            // JSONObject.
            return wrap(HashMap<Any, Any>())
        }

        fun newArray(): JsonData {
            return wrap(ArrayList<Any>())
        }

        @JvmStatic
        fun create(text: String?): JsonData {
            // Null or empty text and text that fails to parse all leave value null, so the result
            // is an empty wrapper; a parsed number or string is dropped by wrap too.
            var value: Any? = null
            try {
                if (text != null && text.isNotEmpty()) {
                    value = JSONTokener(text).nextValue()
                }
            } catch (ignored: Exception) {
            }
            return wrap(value)
        }

        fun wrap(value: Any?): JsonData {
            val wrapper = JsonData()
            // Strings, numbers, booleans and null match none of these checks and leave rawData
            // null.
            if (value is JSONArray || value is JSONObject) {
                wrapper.rawData = value
            }
            if (value is Map<*, *>) {
                // Builds a new JSONObject from the map's entries.
                wrapper.rawData = JSONObject(value)
            }
            if (value is Collection<*>) {
                wrapper.rawData = JSONArray(value)
            }
            return wrapper
        }
    }

    /**
     * On an array or empty wrapper, asObject yields a fresh empty object, so every key is absent
     * and fallback is returned.
     */
    fun getString(name: String, fallback: String): String {
        return asObject().optString(name, fallback)
    }

    fun getBoolean(name: String, fallback: Boolean): Boolean {
        return asObject().optBoolean(name, fallback)
    }

    fun getInt(name: String, fallback: Int): Int {
        return asObject().optInt(name, fallback)
    }

    fun getLong(name: String, fallback: Long): Long {
        return asObject().optLong(name, fallback)
    }

    fun getDouble(name: String, fallback: Double): Double {
        return asObject().optDouble(name, fallback)
    }

    /**
     * A missing key or a scalar value gives an empty wrapper, because wrap keeps only containers.
     */
    fun optJson(name: String): JsonData {
        var child: Any? = null
        if (rawData is JSONObject) {
            child = (rawData as JSONObject).opt(name)
        }
        return wrap(child)
    }

    /**
     * With no fallback, org.json's own defaults apply, such as an empty string for a missing key.
     */
    fun optString(name: String): String {
        return asObject().optString(name)
    }

    fun optBoolean(name: String): Boolean {
        return asObject().optBoolean(name)
    }

    fun optInt(name: String): Int {
        return asObject().optInt(name)
    }

    fun getLong(name: String): Long {
        return asObject().optLong(name)
    }

    fun getDouble(name: String): Double {
        return asObject().optDouble(name)
    }

    /**
     * An existing key is wrapped as is, so a scalar there returns an empty, unattached wrapper;
     * only a missing key gets a new object inserted, and on a non-object wrapper the new object
     * stays detached.
     */
    fun getOrCreateObject(key: String): JsonData {
        if (has(key)) {
            return optJson(key)
        }
        val result = newObject()
        putValue(key, result)
        return result
    }

    fun getOrCreateArray(key: String): JsonData {
        if (has(key)) {
            return optJson(key)
        }
        val result = newArray()
        putValue(key, result)
        return result
    }

    /**
     * False unless rawData is a JSONObject.
     */
    fun has(name: String): Boolean {
        return asObject().has(name)
    }

    fun keys(): Iterator<String> {
        return asObject().keys()
    }

    /**
     * Ignored unless rawData is a JSONArray.
     */
    fun addValue(value: Any) {
        if (rawData is JSONArray) {
            (rawData as JSONArray).put(unwrapValue(value))
        }
    }

    /**
     * A JSONException from org.json is printed and the value is not stored.
     */
    fun putValue(key: String, value: Any) {
        if (rawData is JSONObject) {
            try {
                (rawData as JSONObject).put(key, unwrapValue(value))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The new object is appended and the same wrapper returned, so filling it later fills the
     * array's element.
     */
    fun addObject(): JsonData {
        val result = newObject()
        addValue(result)
        return result
    }

    fun addArray(): JsonData {
        val result = newArray()
        addValue(result)
        return result
    }

    /**
     * On an object or empty wrapper, asArray yields a fresh empty array, so fallback is returned.
     */
    fun getString(index: Int, fallback: String): String {
        return asArray().optString(index, fallback)
    }

    fun getBoolean(index: Int, fallback: Boolean): Boolean {
        return asArray().optBoolean(index, fallback)
    }

    fun getInt(index: Int, fallback: Int): Int {
        return asArray().optInt(index, fallback)
    }

    fun getLong(index: Int, fallback: Long): Long {
        return asArray().optLong(index, fallback)
    }

    fun getDouble(index: Int, fallback: Double): Double {
        return asArray().optDouble(index, fallback)
    }

    fun getChild(index: Int): JsonData {
        var child: Any? = null
        if (rawData is JSONArray) {
            child = (rawData as JSONArray).opt(index)
        }
        return wrap(child)
    }

    fun getString(index: Int): String {
        return asArray().optString(index)
    }

    fun getBoolean(index: Int): Boolean {
        return asArray().optBoolean(index)
    }

    fun getInt(index: Int): Int {
        return asArray().optInt(index)
    }

    fun getLong(index: Int): Long {
        return asArray().optLong(index)
    }

    fun getDouble(index: Int): Double {
        return asArray().optDouble(index)
    }

    /**
     * has checks only the length, so an existing slot is returned even if it holds a scalar; for
     * an index past the end, JSONArray.put pads with nulls, e.g. length 1 and index 3 leaves slots
     * 1 and 2 null with the new object at 3.
     */
    fun getOrCreateObject(index: Int): JsonData {
        if (has(index)) {
            return getChild(index)
        }
        val result = newObject()
        putValue(index, result)
        return result
    }

    fun getOrCreateArray(index: Int): JsonData {
        if (has(index)) {
            return getChild(index)
        }
        val result = newArray()
        putValue(index, result)
        return result
    }

    /**
     * Compares with the length only, so a slot holding null or a scalar still counts as present.
     */
    fun has(index: Int): Boolean {
        return asArray().length() > index
    }

    /**
     * Counts elements for an array and keys for an object; an empty wrapper gives 0.
     */
    fun length(): Int {
        var result = 0
        if (rawData is JSONArray) {
            result = (rawData as JSONArray).length()
        } else if (rawData is JSONObject) {
            result = (rawData as JSONObject).length()
        }
        return result
    }

    fun putValue(index: Int, value: Any) {
        if (rawData is JSONArray) {
            try {
                (rawData as JSONArray).put(index, unwrapValue(value))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Returns the live array, so reads see earlier writes; the substitute empty array is new on
     * each call, and anything put into it is lost.
     */
    private fun asArray(): JSONArray {
        var result = JSONArray()
        if (rawData is JSONArray) {
            result = rawData as JSONArray
        }
        return result
    }

    /**
     * Public, so callers can reach and change the underlying object directly.
     */
    fun asObject(): JSONObject {
        var result = JSONObject()
        if (rawData is JSONObject) {
            result = rawData as JSONObject
        }
        return result
    }

    /**
     * Object values follow keys() order; scalar entries become empty wrappers, so the list length
     * matches length() though some entries hold nothing.
     */
    fun getChildren(): ArrayList<JsonData> {
        val result = ArrayList<JsonData>()
        if (rawData is JSONArray) {
            val ary = rawData as JSONArray
            for (i in 0 until ary.length()) {
                result.add(i, wrap(ary.opt(i)))
            }
        } else if (rawData is JSONObject) {
            val obj = rawData as JSONObject
            val keyIter = obj.keys()
            while (keyIter.hasNext()) {
                result.add(wrap(obj.opt(keyIter.next())))
            }
        }
        return result
    }

    fun toStringList(): ArrayList<String> {
        val result = ArrayList<String>()
        if (rawData is JSONArray) {
            val ary = rawData as JSONArray
            for (i in 0 until ary.length()) {
                // Nested containers come out as their JSON text.
                result.add(i, ary.opt(i).toString())
            }
        } else if (rawData is JSONObject) {
            val obj = rawData as JSONObject
            val keyIter = obj.keys()
            while (keyIter.hasNext()) {
                result.add(obj.opt(keyIter.next()).toString())
            }
        }
        return result
    }

    /**
     * Gives the compact JSON text of the container.
     */
    override fun toString(): String {
        var result = emptyText
        if (rawData is JSONArray) {
            result = rawData.toString()
        } else if (rawData is JSONObject) {
            result = rawData.toString()
        }
        return result
    }
}
