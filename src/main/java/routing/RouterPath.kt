/*
 * Holds the route paths of three screens as compile-time constants, reached through the named
 * companion, e.g. RouterPath.gjtActivityPath.
 */
package routing

class RouterPath {
    companion object Cont {
        /** GjtActivity的路由path */
        const val gjtActivityPath = "krouter/gjt/GjtActivity"

        /** GjtBindCardActivity的路由path */
        const val gjtBindCardActivityPath = "krouter/GjtBindCardActivity"

        /** SalaryActivity的路由path */
        const val salaryActivityPath = "krouter/gjt/SalaryActivity"

    }
}
