/*
 * Each call builds its own SharedPreXML and a one-shot Observable whose subscription is not kept,
 * so neither operation can be cancelled.
 */
package com.solrotra.commonlibrary.util

import com.solrotra.commonlibrary.base.BaseApplication
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 在子线程读写本地缓存（SharedPreXML），读取结果回到主线程
 */
class RxAnsyUtil {
    companion object {

        interface IRxNext {
            fun doNext(data: Any)
        }

        fun getCacheData(key: String, next: IRxNext) {
            // A missing key arrives in doNext as an empty string.
            Observable.fromCallable { SharedPreXML(BaseApplication.app).getString(key, "") }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { next.doNext(it) }
        }

        fun saveCacheData(key: String, value: String) {
            // Only subscribeOn is set, so the write runs on io and finishes with no callback.
            Observable.fromCallable { SharedPreXML(BaseApplication.app).setString(key, value) }
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }
}
