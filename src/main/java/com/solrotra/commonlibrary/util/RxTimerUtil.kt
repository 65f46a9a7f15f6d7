/*
 * One shared mDisposable holds the most recent timer. Each start replaces it without disposing the
 * earlier one, so cancel stops only the latest.
 */
package com.solrotra.commonlibrary.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 主线程定时器：延时一次或按间隔重复，cancel 停止
 */
object RxTimerUtil {

    interface IRxNext {
        fun doNext(number: Long)
    }

    private var mDisposable: Disposable? = null

    @JvmStatic
    fun timer(milliseconds: Long, next: IRxNext) {
        // Emits 0 once after the delay.
        mDisposable = Observable.timer(milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { next.doNext(it) }
    }

    @JvmStatic
    fun interval(milliseconds: Long, next: IRxNext) {
        // The first tick comes after one period: interval 1000 gives doNext(0) at about 1s and
        // doNext(1) at about 2s.
        mDisposable = Observable.interval(milliseconds, milliseconds, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { next.doNext(it) }
    }

    @JvmStatic
    fun cancel() {
        mDisposable?.dispose()
    }
}
