/*
 * Handles a successful update-check response. When the result reports an upgrade, it copies the
 * download details into the shared UpdateUtil.mApkInfo and then announces the update over
 * EventBus. The info is stored before the post, so any receiver that reads mApkInfo sees it.
 */
package com.solrotra.commonlibrary.util

import com.solrotra.commonlibrary.domain.ApkInfo
import com.solrotra.commonlibrary.domain.Entity
import com.solrotra.commonlibrary.domain.MessageEvent
import com.google.gson.Gson
import org.greenrobot.eventbus.EventBus

object CheckUpdateSuccess : (Entity<Any>) -> Unit{

    override fun invoke(entity: Entity<Any>) {
        if (entity.isSuccess){
            // The result is turned back into JSON with Gson and parsed again for each lookup. A
            // missing upgrade flag counts as false, so nothing happens.
            if(JsonData.create(Gson().toJson(entity.result)).optBoolean("upgrade")){
                if (JsonData.create(Gson().toJson(entity.result)).has("upgradeUrl")){
                    val url= JsonData.create(Gson().toJson(entity.result)).optString("upgradeUrl")
                    val versionName= JsonData.create(Gson().toJson(entity.result)).optString("versionName")
                    val updateDetail= JsonData.create(Gson().toJson(entity.result)).optString("versionInfo")
                    val forceUpdate= JsonData.create(Gson().toJson(entity.result)).optInt("forceUpdate")
                    // Store the update info only when a download address is present
                    if (!StringUtil.isEmpty(url)) {
                        // A new ApkInfo replaces any earlier one. A storePriorityFlag of 0 makes
                        // both confirm listeners skip the app-market lookup and download directly.
                        UpdateUtil.mApkInfo = ApkInfo()
                        UpdateUtil.mApkInfo!!.url = url
                        UpdateUtil.mApkInfo!!.updateDetail = updateDetail
                        UpdateUtil.mApkInfo!!.versionName = versionName
                        UpdateUtil.mApkInfo!!.forceUpdate = forceUpdate
                        //是否跳转应用市场，默认传0
                        UpdateUtil.mApkInfo!!.storePriorityFlag = 0
                        LogUtils.d("checkUpdate-", "mapkInfo" + UpdateUtil.mApkInfo)
                    }
                }
                // This is posted whenever upgrade is true, even if no URL was stored; in that case
                // mApkInfo keeps its earlier value.
                EventBus.getDefault().post(
                    MessageEvent(
                        EventCode.UPDATE_APP,
                        "有版本",
                        null
                    )
                )
            }
        }
    }

}
