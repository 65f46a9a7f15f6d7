// Stand-in for the router runtime that the app's build linked in (not served by any registry).
package app.route.fallback

import android.app.Application
import android.content.Context

object Router {

    lateinit var context: Context

    @JvmStatic
    fun init(application: Application) {
        context = application
    }
}
