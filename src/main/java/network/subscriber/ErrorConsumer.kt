/*
 * Lets an RxJava error callback receive errors already converted: accept runs
 * ExceptionHandle.handleException on the raw Throwable, then calls onError.
 */
package network.subscriber

import io.reactivex.functions.Consumer

/**
 * 自定义Consumer
 */
interface ErrorConsumer: Consumer<Throwable> {
    /**
     * 异常回调处理
     * @param handleException 经 ExceptionHandle 转换后的异常
     */
    fun onError(handleException: ExceptionHandle.ResponseThrowable)

    override fun accept(e: Throwable) {
        onError(ExceptionHandle.handleException(e))
    }

}
