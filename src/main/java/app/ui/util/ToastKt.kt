package app.ui.util

import android.content.Context
import android.view.Gravity
import android.widget.Toast

/** 显示 `Toast` 消息 */
fun Context.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // A text holding one of these codes as a number of its own, such as "HTTP 500", shows the
    // generic failure message instead; longer numbers such as "1400 items" are shown as they are.
    if(Regex("(?<!\\d)(500|404|400)(?!\\d)").containsMatchIn(text)){
        Toast.makeText(this, "请求接口失败，请稍后重试", duration).apply {
            setGravity(Gravity.CENTER, 0, 0)
        }.run { show() }
        return
    }
    Toast.makeText(this, text, duration).apply {
        setGravity(Gravity.CENTER, 0, 0)
    }.run { show() }

}

/** 显示 `Toast` 消息，方法默认参数 */
fun Context.toast2(text: CharSequence) = toast(text)
