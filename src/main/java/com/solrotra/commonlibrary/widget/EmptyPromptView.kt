/*
 * A full-size vertical layout with the image centred above the text. imageView and textView are
 * public so callers can style them directly.
 */
package com.solrotra.commonlibrary.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.solrotra.commonlibrary.R

/**
 * 空界面：提示图片与提示文字，见 ViewStatusEnum
 */
class EmptyPromptView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    val imageView: ImageView = ImageView(context)
    val textView: TextView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        // Fills the parent when the view is added without params; XML inflation or explicit params
        // replace these.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // 盖住下面的旧内容：页面底色，并接住点击
        setBackgroundResource(R.color.color_E8EBF3)
        isClickable = true
        addView(imageView)
        // Centres multi-line prompts within the text view itself.
        textView.gravity = Gravity.CENTER
        addView(textView)
    }

    fun setPromptText(text: String) {
        textView.text = text
    }

    fun setEmptyImage(resId: Int) {
        imageView.setImageResource(resId)
    }
}
