/*
 * Subscribes with two lambdas: items go to onSuccess, and errors pass through ErrorConsumer, so
 * onFailures gets the converted ResponseThrowable rather than the raw error. Completion and
 * subscription use RxJava's no-op handlers, and subscribe's Disposable is returned.
 */
package routing.ext

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions

import network.subscriber.ErrorConsumer
import network.subscriber.ExceptionHandle

/**
 * 自己封装的```Observable```订阅简单使用
 *
 * onSuccess 处理数据，onFailures 处理经 ExceptionHandle 转换后的错误
 * */
inline fun <T> Observable<T>.mySubscribe(crossinline onSuccess: (T) -> Unit,
                                         crossinline onFailures: (ExceptionHandle.ResponseThrowable) -> Unit
) = subscribe(
    object : Consumer<T> {
        // crossinline is required because both lambdas are called from inside anonymous objects,
        // where a non-local return is not allowed.
        override fun accept(t: T) =
            onSuccess(t)

    }, object : ErrorConsumer {
        override fun onError(handleException: ExceptionHandle.ResponseThrowable) =
            onFailures(handleException)
    },
    Functions.EMPTY_ACTION,
    Functions.emptyConsumer()
)
