// Stand-in for the router library's route metadata (not served by any registry).
package app.core.route

/** The route a navigator asked for; its target is named by the path. */
class RouteMetadata(private val path: String) {

    fun target(): Target = Target(path)

    class Target(val name: String)
}
