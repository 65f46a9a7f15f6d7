/*
 * Callback passed to QbSdk.initX5Environment; both completion hooks are empty.
 */
package com.solrotra.commonlibrary.base

import com.tencent.smtt.sdk.QbSdk

internal class X5PreInitCallback : QbSdk.PreInitCallback {
    override fun onViewInitFinished(isX5Core: Boolean) {
        //x5内核初始化完成的回调
    }

    override fun onCoreInitFinished() {}
}
