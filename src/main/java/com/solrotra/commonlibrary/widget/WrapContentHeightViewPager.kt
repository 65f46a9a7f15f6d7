/*
 * Measures every current child with unbounded height, then re-measures itself exactly as tall as
 * the tallest; for example, pages of 200 and 350 px give 350.
 */
package com.solrotra.commonlibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 高度随最高的页面变化的 ViewPager
 */
class WrapContentHeightViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super 先填充页面，否则第一次测量时还没有子页面
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var height = 0
        // childCount covers only the pages the ViewPager has created, plus any decor views.
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            height = maxOf(height, child.measuredHeight)
        }
        // With no measurable child, the incoming spec is kept.
        val spec = if (height > 0) MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY) else heightMeasureSpec
        super.onMeasure(widthMeasureSpec, spec)
    }
}
