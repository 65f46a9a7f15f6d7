/*
 * Both touch methods return false while noScroll is set. The pager then neither intercepts nor
 * consumes swipes, and its children still get touches. The default is normal swiping.
 */
package com.solrotra.commonlibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * 可禁止左右滑动翻页的 ViewPager（setNoScroll(true) 时只能由代码或标签切换页面）
 */
class NoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    private var noScroll = false

    /**
     * Takes effect from the next touch event.
     */
    fun setNoScroll(noScroll: Boolean) {
        this.noScroll = noScroll
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (noScroll) false else super.onTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (noScroll) false else super.onInterceptTouchEvent(ev)
    }
}
