/*
 * Callback contract handing implementers a single result that may be null.
 */
package app.adapter

interface ResultCallback<T> {
    fun onResult(result : T?)
}
