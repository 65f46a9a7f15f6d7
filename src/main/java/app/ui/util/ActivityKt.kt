/*
 * Activity extensions that put the target class on a given or fresh `Intent` and start it, with or
 * without a request code, plus a toast shortcut that delegates to `Context.toast`.
 */
package app.ui.util

import android.app.Activity
import android.content.Intent
import android.widget.Toast

/**
 * `setClass` replaces only the component, so extras already on the passed intent are kept.
 */
fun Activity.toActivity(cls: Class<*>, intent: Intent = Intent()) = intent.run {
    setClass(this@toActivity, cls)
    startActivity(this)
}

fun Activity.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent = Intent()) = intent.run {
    setClass(this@toActivityForResult, cls)
    startActivityForResult(this, requestCode)
}

/**
 * 显示吐司
 */
fun Activity.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    toast(text, duration)
}
