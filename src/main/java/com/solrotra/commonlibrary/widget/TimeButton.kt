/*
 * The listener runs before the able check, so calling setAble(false) inside onClick skips the
 * countdown for that click. able keeps its value until it is changed again.
 */
package com.solrotra.commonlibrary.widget

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton

/**
 * 获取验证码按钮：点击回调后，若仍可用则倒计时 60 秒，期间不可点击，结束后恢复
 */
class TimeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatButton(context, attrs) {

    interface OnItemClickListener {
        fun onClick()
    }

    private var listener: OnItemClickListener? = null
    private var able = true
    private var timer: CountDownTimer? = null

    init {
        text = DEFAULT_TEXT
        setOnClickListener {
            listener?.onClick()
            if (able) start()
        }
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    /**
     * false 时本次点击不开始倒计时
     */
    fun setAble(able: Boolean) {
        this.able = able
    }

    private fun start() {
        isEnabled = false
        // CountDownTimer.start returns the timer itself, so timer holds the running instance for
        // reset and detach to cancel.
        timer = object : CountDownTimer(COUNT_DOWN_MILLIS, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Rounds up: 59500 ms left shows 60s, and 1 ms left shows 1s.
                text = "${(millisUntilFinished + 999) / 1000}s后重新获取"
            }

            override fun onFinish() {
                reset()
            }
        }.start()
    }

    /**
     * 停止倒计时并恢复可点击
     */
    fun reset() {
        timer?.cancel()
        timer = null
        text = DEFAULT_TEXT
        isEnabled = true
    }

    override fun onDetachedFromWindow() {
        // Stops the ticks once the view leaves the window; the text and enabled state stay as they
        // were.
        timer?.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val DEFAULT_TEXT = "获取验证码"
        const val COUNT_DOWN_MILLIS = 60_000L
    }
}
