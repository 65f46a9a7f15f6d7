package com.solrotra.commonlibrary.domain

/**
 * 点击事件类型，与布局中 View 的 tag 对应
 */
object EventType {
    /**
     * These are strings, not ints, so they compare directly with a View's tag set in layout.
     */
    const val EVENT_TYPE_1 = "1"
    const val EVENT_TYPE_2 = "2"
    const val EVENT_TYPE_3 = "3"
    const val EVENT_TYPE_4 = "4"
}
