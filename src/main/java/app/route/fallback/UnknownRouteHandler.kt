/*
 * Handles a route with no known destination by writing a debug log entry with the route target's
 * name instead of navigating anywhere.
 */
package app.route.fallback

import android.content.Context
import app.core.route.RouteMetadata
import app.route.log.Logger

class UnknownRouteHandler(routeMetadata: RouteMetadata) : RouteHandler(routeMetadata) {
    /**
     * Running this handler only produces the log entry.
     */
    override fun execute(context: Context, navigator: Router.Navigator) {
        logUnknownRoute(context, navigator)
    }

    fun logUnknownRoute(context: Context, navigator: Router.Navigator) {
        Logger.d(message = "Unknown route : ".plus(routeMetadata.target().name))
    }
}
