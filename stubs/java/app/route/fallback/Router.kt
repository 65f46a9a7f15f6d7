// Stand-in for the router runtime that the app's build linked in (not served by any registry).
package app.route.fallback

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import app.core.route.RouteMetadata
import java.io.Serializable

object Router {

    lateinit var context: Context

    /** Route table (path -> activity), which the library's annotation processor fills. */
    val routes = HashMap<String, Class<out Activity>>()

    @JvmStatic
    fun init(application: Application) {
        context = application
    }

    @JvmStatic
    fun create(path: String): Navigator = Navigator(path)

    class Navigator(val path: String) {

        val extras = Bundle()

        fun with(key: String, value: Any?): Navigator {
            if (value is Parcelable) extras.putParcelable(key, value) else extras.putSerializable(key, value as Serializable?)
            return this
        }

        /** Starts the activity registered for the path with the extras; an unknown path goes to the fallback handler. */
        fun <T> request(): T? {
            val target = routes[path]
            if (target == null) {
                UnknownRouteHandler(RouteMetadata(path)).execute(context, this)
            } else {
                context.startActivity(Intent(context, target).putExtras(extras).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            return null
        }
    }
}
