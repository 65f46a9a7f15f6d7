/*
 * Holds the library's shared settings in one companion object: server base URLs, a client id,
 * timing values in milliseconds, request and network status codes, paging load types and string
 * keys for stored values. Java reads the @JvmField members as plain static fields of Constants.
 * Many fields are var, so any caller can reassign them at runtime and every reader then sees the
 * latest value. The location fields hold an empty string and 0.0 until something assigns them.
 * APP_RELOGIN_TIME starts its product with 30L, so 2,592,000,000 ms is computed as Long and does
 * not overflow Int.
 */
package com.solrotra.commonlibrary.util

import kotlin.jvm.JvmField

class Constants {
    companion object Cont {
        /**
         * 请求主机地址
         */
        @JvmField
        var BASE_HOST = "https://server.example:8000/api/"
        var BASE_FILE_HOST = "https://server.example:8000/api/"
        /**
         * 请求客户端定制标识ID
         */
        @JvmField
        val CLIENT_ID = "YOUR_CLIENT_ID"

        /**
         * 应用启动时间
         */
        @JvmField
        val APP_LAUNCH_TIME = 2000L

        /**
         * 重新登录间隔时间
         */
        @JvmField
        val APP_RELOGIN_TIME = 30L * 24 * 3600 * 1000

        /**
         * 网络是否可用
         */
        @JvmField
        var NET_WORK_STATUS_ABLE = true

        /**
         * 当前城市
         */
        @JvmField
        var CURR_LOCATION_CITY = ""

        /**
         * 当前纬度
         */
        @JvmField
        var CURR_LOCATION_LATITUDE = 0.0

        /**
         * 当前经度
         */
        @JvmField
        var CURR_LOCATION_LONGITUDE = 0.0


        /**
         * 获取照相权限请求Code
         */
        @JvmField
        var REQUEST_CODE_PHOTO_CAMERA = 1003

        /**
         * 获取相册权限请求Code
         */
        @JvmField
        var REQUEST_CODE_PHOTO_GALLERY = 1004

        /**
         * 双击退出时间
         */
        @JvmField
        var DOUBLE_CLICK_TIME = 0L

        /**
         * 下载app时是否停止操作
         */
        @JvmField
        var isStopDownApp = true
        @JvmField
        var isDownApp = true
        @JvmField
        var downAppBcast = "com.ujsh.download.action"

        /**
         * JPush注册id
         */
        @JvmField
        var JPUSH_REGISTER_ID = ""
        /**
         * JPush注册id 存储xml文件key
         */
        @JvmField
        var JPUSH_REGISTER_ID_XML = "jpush_register_id"

        /**
         * 主界面Tab
         */
        @JvmField
        val MAIN_FRAGMENT = 0

        /**
         * 网络请求加载类型
         */
        @JvmField
        var LOAD_TYPE_FIRST = 1 //第一次加载数据
        /**
         * With LOAD_TYPE_FIRST and LOAD_TYPE_MORE the codes are 1, 2 and 3, so one value picks one
         * of three load paths; being var, reassigning one to equal another would make two paths
         * indistinguishable.
         */
        @JvmField
        var LOAD_TYPE_REFRESH = 2 //刷新
        @JvmField
        var LOAD_TYPE_MORE = 3 //加载更多

        /**
         * 网络无数据状态码
         */
        @JvmField
        var NET_NO_DATA = 200
        /**
         * 网络无网络状态码
         */
        @JvmField
        var NET_NO_NETWORK = 600
        /**
         * 网络请求失败状态码
         */
        @JvmField
        var NET_NO_FAIL = 203
        /**
         * 网络请求地址不存在状态码
         */
        @JvmField
        var NET_NO_404 = 404
        /**
         * 网络请求出错状态码 默认500
         */
        @JvmField
        var NET_NO_500 = 500

        /**
         * 网络请求权限状态码
         */
        @JvmField
        var NET_NO_PERMISSION = 428

        /********************************************************xml key********************************************************/

        @JvmField
        var COOKIE_STORE_XML = "COOKIE_STORE_XML"
        @JvmField
        var USER_TOKEN_XML = "USER_TOKEN_XML"
        @JvmField
        var USER_HISTORY = "USER_HISTORY"
        @JvmField
        var USER_HISTORY_BY_MOBILE = "USER_HISTORY_BY_MOBILE"
        @JvmField
        var USER_REMEMBER_PWD = "USER_REMEMBER_PWD"
        @JvmField
        var USER_HISTORY_PWD = "USER_HISTORY_PWD"
        @JvmField
        var USER_INFO_XML = "USER_INFO_XML"
        @JvmField
        var USER_DEPART_INFO_XML = "USER_DEPART_INFO_XML"
        @JvmField
        val USER_APPEAL_HANDLER_AUTH_INFO_XML = "USER_APPEAL_HANDLER_AUTH_INFO_XML"
        @JvmField
        val USER_APPEAL_MENU_INFO_XML = "USER_APPEAL_MENU_INFO_XML"
        @JvmField
        val USER_APPEAL_TURNING_AUTH_INFO_XML = "USER_APPEAL_TURNING_AUTH_INFO_XML"
        @JvmField
        val USER_APPEAL_EVALUATE_AUTH_INFO_XML = "USER_APPEAL_EVALUATE_AUTH_INFO_XML"
        @JvmField
        val USER_PAGE_LIST_XML = "USER_PAGE_LIST_XML"
        @JvmField
        val USER_VOTER_MESSAGE_MENU_INFO_XML = "USER_VOTER_MESSAGE_MENU_INFO_XML"

        @JvmField
        var UPDATE_VERSION_CODE_XML = "UPDATE_VERSION_CODE_XML"
        /**
         * The value adds _STATUS_, which the field name lacks, and ends in an underscore, as the
         * next two do; lookups depend on the string, not the name.
         */
        @JvmField
        var CACHE_COMPANY_APPEAL = "CACHE_COMPANY_APPEAL_STATUS_"
        @JvmField
        var CACHE_MESSAGE = "CACHE_MESSAGE_"
        @JvmField
        var CACHE_VOTER_MESSAGE = "CACHE_VOTER_MESSAGE_"
        @JvmField
        var CACHE_LEADER_APPEAL_COMMAND = "CACHE_LEADER_APPEAL_COMMAND"
        @JvmField
        var CACHE_LAST_LOGIN_TIME = "CACHE_LAST_LOGIN_TIME_XML_"

        /**
         * 登录状态key
         */
        @JvmField
        var LOGIN_STATUS_XML = "LOGIN_STATUS_XML"
    }
}
