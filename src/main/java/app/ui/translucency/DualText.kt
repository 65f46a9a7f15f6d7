/*
 * Holds a primary and a secondary string, both starting empty.
 */
package app.ui.translucency

class DualText<T> {
    var secondary: String = ""
    var primary: String = ""
}
