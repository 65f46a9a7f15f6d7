/*
 * Keeps one process-wide list of activities in the order they were pushed, for lookup and
 * finishing by instance or class. Finishing never removes an entry; only popActivity does.
 */
package com.solrotra.commonlibrary.util

import android.app.Activity

/**
 * 活动的 Activity 栈：BaseApplication 在创建时入栈、销毁时出栈
 */
object AppManageHelper {

    val mActivityList: MutableList<Activity> = ArrayList()

    fun pushActivity(activity: Activity) {
        mActivityList.add(activity)
    }

    fun popActivity(activity: Activity) {
        mActivityList.remove(activity)
    }

    /**
     * 栈顶（最后创建）的 Activity
     */
    fun currentActivity(): Activity = mActivityList.last()

    /**
     * Matches the exact runtime class, so subclasses are skipped. With several instances the
     * newest one wins, and no match gives null.
     */
    fun findActivity(cls: Class<*>): Activity? = mActivityList.lastOrNull { it.javaClass == cls }

    fun finishActivity(activity: Activity) {
        activity.finish()
    }

    fun finishActivity(cls: Class<*>) {
        mActivityList.filter { it.javaClass == cls }.forEach { it.finish() }
    }

    fun finishAllActivity() {
        // Iterates a copy so that removals triggered by finishing cannot disturb the loop.
        mActivityList.toList().forEach { it.finish() }
    }
}
