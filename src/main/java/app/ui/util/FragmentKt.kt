/*
 * Repeats the Activity helpers for both androidx and platform Fragments, taking the context or
 * host activity at call time. Only the androidx versions and the platform `toast` check for a
 * missing host before using it.
 */
package app.ui.util

import android.content.Intent
import android.widget.Toast

import androidx.fragment.app.Fragment

fun Fragment.toActivity(cls: Class<*>, intent: Intent = Intent()): Unit = intent.run {
    setClass(context, cls)
    // When the fragment is detached, `context` is null and nothing is started.
    context?.startActivity(this)
}

fun Fragment.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent = Intent()) = intent.run {
    setClass(context, cls)
    // This uses the fragment's own `startActivityForResult`, so the result returns to this
    // fragment.
    startActivityForResult(this@run, requestCode)
}

/**
 * 显示吐司
 */
fun Fragment.showLegacyToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // `duration` is not passed on, because `toast2` always shows the short default.
    context?.toast2(text)
}

fun android.app.Fragment.toActivity(cls: Class<*>, intent: Intent = Intent()) = intent.run {
    setClass(activity, cls)
    activity.startActivity(this)
}

fun android.app.Fragment.toActivityForResult(requestCode: Int, cls: Class<*>, intent: Intent = Intent()) = intent.run {
    setClass(activity, cls)
    startActivityForResult(this@run, requestCode)
}

/**
 * 显示吐司
 */
fun android.app.Fragment.toast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    // The toast is skipped when there is no host activity or it is finishing.
    if (activity != null && !activity.isFinishing) {
        activity.toast2(text)
    }
}
