/*
 * Application class that, on creation, stores itself in a static reference and fills static lookup
 * tables mapping permission codes or page paths to Chinese labels. It then loads the saved push
 * registration id into Constants. When isMiniProcess is true, onCreate returns right after
 * super.onCreate, so app and every map stay unset. Reading any of them in that case throws
 * UninitializedPropertyAccessException. The companion init runs once, when the companion is first
 * used, and builds the default EventBus with the generated subscriber index.
 */
package com.solrotra.glhtcs

import android.annotation.SuppressLint
import app.config.SubscriberIndex
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.SharedPreXML
import org.greenrobot.eventbus.EventBus

class App : BaseApplication() {

    companion object {
        @SuppressLint("StaticFieldLeak")
        lateinit var app: App

        /**
         * Keys are permission codes or route paths and values are display labels; these maps are
         * only assigned by initCompanyAppealPermission.
         */
        lateinit var companyAppealHandlerAuth: Map<String, String>
        lateinit var companyAppealListMenu: Map<String, String>
        lateinit var companyAppealTurningAuth: Map<String, String>
        lateinit var companyAppealEvaluateAuth: Map<String, String>
        lateinit var pagePathList: Map<String, String>
        lateinit var voterMessageListMenu: Map<String, String>

        init {
            // EventBus 默认实例带上订阅索引，进程内只安装一次（在首次 getDefault() 之前）
            EventBus.builder().addIndex(SubscriberIndex()).installDefaultEventBus()
        }
    }

    private fun initCompanyAppealPermission() {
        companyAppealHandlerAuth = mapOf(
                "app:appeal:handler" to "处理",
                "app:appeal:agreehandler" to "同意处理",
                "app:appeal:modifyhandler" to "修改处理方式",
                "app:appeal:command" to "批示"
        )

        companyAppealListMenu = mapOf(
                "/app/appeal/list/filter" to "诉求初筛",
                "/app/appeal/list/audit" to "待审批",
                "/app/appeal/list/pending" to "待处理",
                "/app/appeal/list/review" to "待阅",
                "/app/appeal/list/processed" to "已处理",
                "/app/appeal/list/all" to "诉求列表",
                "/app/appeal/list/condition" to "筛选"
        )

        companyAppealTurningAuth = mapOf(
                "app:appeal:turning:reject" to "驳回"
        )

        companyAppealEvaluateAuth = mapOf(
                "app:appeal:modify:evaluate" to "修改评价"
        )

        pagePathList = mapOf(
                "/app/voterMessage/list" to "选民留言列表"
        )

        voterMessageListMenu = mapOf(
                "/app/voterMessage/list/all" to "所有留言"
        )
    }

    private fun initJPushRegisterId() {
        // Returns an empty string when no id has been saved yet, so JPUSH_REGISTER_ID is never
        // left holding a missing value.
        Constants.JPUSH_REGISTER_ID = SharedPreXML(app).getString(Constants.JPUSH_REGISTER_ID_XML, "")
    }

    /**
     *  只调用一次
     */
    override fun onCreate() {
        super.onCreate()
        if (isMiniProcess) return
        // This must come before initJPushRegisterId, which builds SharedPreXML from app.
        app = this
        initCompanyAppealPermission()
        initJPushRegisterId()
    }

}
