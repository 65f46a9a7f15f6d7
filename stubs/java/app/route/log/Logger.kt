// Stand-in for the router library's logger (not served by any registry).
package app.route.log

import android.util.Log

object Logger {

    fun d(tag: String = "Router", message: String) {
        Log.d(tag, message)
    }
}
