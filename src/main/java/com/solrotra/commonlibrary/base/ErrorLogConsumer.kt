/*
 * Global RxJava error handler that prints each Throwable's stack trace. T is unused, so
 * getInstance casts one shared instance.
 */
package com.solrotra.commonlibrary.base

import io.reactivex.functions.Consumer

class ErrorLogConsumer<T> private constructor() : Consumer<Throwable> {

    @Throws(Exception::class)
    override fun accept(t: Throwable?) {
        t!!.printStackTrace()
    }


    companion object {

        private val instance: ErrorLogConsumer<*> = ErrorLogConsumer<Any>()

        fun <T> getInstance(): ErrorLogConsumer<T> {
            return instance as ErrorLogConsumer<T>
        }
    }
}
