/*
 * Installs MultiDex, then reports completion through BaseApplication and finishes at once without
 * showing content. The application must be a BaseApplication, or the cast throws.
 */
package com.solrotra.glhtcs

import android.app.Activity
import android.os.Bundle
import androidx.multidex.MultiDex
import com.solrotra.commonlibrary.base.BaseApplication

/**
 * 运行在 :mini 进程：低于 Lollipop 时安装第二个 dex，完成后通知主进程（needWait 轮询）并结束
 */
class LoadResActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MultiDex.install(application)
        (application as BaseApplication).installFinish(this)
        finish()
    }
}
