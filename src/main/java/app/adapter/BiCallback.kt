/*
 * Callback contract that receives two values of independent types together.
 */
package app.adapter

interface BiCallback<T,Y> {
    fun accept(t : T, y : Y)
}
