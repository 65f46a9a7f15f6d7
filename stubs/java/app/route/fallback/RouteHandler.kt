// Stand-in for the router library's route handler base class (not served by any registry).
package app.route.fallback

import android.content.Context
import app.core.route.RouteMetadata

abstract class RouteHandler(val routeMetadata: RouteMetadata) {

    abstract fun execute(context: Context, navigator: Router.Navigator)
}
