/*
 * Keeps the signed-in session in static fields backed by SharedPreXML entries: the token, the
 * login flag, user info, several permission and menu string lists, and departments. Each saveX
 * method sets its field and writes a JSON copy. The user-info, list and department getters return
 * the field if it is set, and otherwise parse the stored JSON and cache the result. saveToken
 * marks the session logged in, stamps the login time and posts LOGIN_STATUS_CHANGE. loginOut
 * blanks the session entries and fields and posts the same event, and checkLoginStatus calls it
 * once the stamped time is older than Constants.APP_RELOGIN_TIME.
 */
package com.solrotra.commonlibrary.util

import android.content.Context

import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.Depart
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.domain.UserInfo
import com.google.gson.Gson

import org.greenrobot.eventbus.EventBus

import org.json.JSONArray

/**
 *  关于登录信息相关的工具类
 */
class LoginUtil {

    companion object {

        //判断登录时间是否超过预设时间后重新登录
        fun checkLoginStatus(): Boolean {
            val nowTime = System.currentTimeMillis()
            var isLoginValid = false
            if (isLogin()) {
                // The bound is inclusive. With a limit of L ms and a login stamped at t0, now = t0
                // + L still counts as valid, while t0 + L + 1 logs the user out.
                isLoginValid = (nowTime - getLastLoginTime()) <= Constants.APP_RELOGIN_TIME
                if (!isLoginValid){
                    //重新登录
                    loginOut()
                }
            }
            // Returns false both when nobody is logged in and when the session has just been ended
            // for being too old.
            return isLoginValid
        }

        /**
         * Re-reads both the token and the flag from storage on every call and overwrites the
         * cached TOKEN and LOGIN_STATUS. A login needs a non-empty token and a true flag, both of
         * which saveToken writes.
         */
        fun isLogin(context: Context = BaseApplication.app): Boolean {
            TOKEN = SharedPreXML(context).getString(Constants.USER_TOKEN_XML, "")
            LOGIN_STATUS = SharedPreXML(context).getBoolean(Constants.LOGIN_STATUS_XML, false)
            return !StringUtil.isEmpty(TOKEN) && LOGIN_STATUS
        }

        fun getUserIdWithNotice(context: Context = BaseApplication.app.applicationContext):String{
           if (isLogin()){
               // Kotlin string templates print null as "null", so a logged-in session with no
               // stored user info yields "sys_null".
               return "sys_"+(getUserInfo()?.id)
           }
           return ""
        }

        fun getUserInfo(context: Context = BaseApplication.app.applicationContext): UserInfo? {
            // Once filled, the cache is served without touching storage until saveUserInfo or
            // loginOut replaces it.
            if (USER_INFO != null) {
                return USER_INFO
            }
            val userInfoJson = SharedPreXML(context).getString(Constants.USER_INFO_XML, "")
            // loginOut stores an empty string here, so after a logout this leaves USER_INFO null
            // and the method returns null.
            if (!StringUtil.isEmpty(userInfoJson)) {
                USER_INFO = Gson().fromJson(userInfoJson, UserInfo::class.java)
            }
            return USER_INFO
        }

        fun saveUserInfo(context: Context = BaseApplication.app, user: UserInfo?) {
            // The caller's object itself becomes the cache, so later changes to it are seen by
            // getUserInfo but not by the stored JSON.
            USER_INFO = user
            SharedPreXML(context).setString(Constants.USER_INFO_XML, Gson().toJson(user))
        }

        /**
         * Unlike the list getters, this reads storage every time rather than trusting the TOKEN
         * field.
         */
        fun getToken(context: Context = BaseApplication.app): String {
            TOKEN = SharedPreXML(context).getString(Constants.USER_TOKEN_XML, "")
            return TOKEN
        }

        /**
         * Writes the token and flag before stamping the time and posting the event, so listeners
         * that call isLogin already see a logged-in session.
         */
        fun saveToken(context: Context = BaseApplication.app, tokenStr: String, account:String = "") {
            TOKEN = tokenStr
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML, TOKEN)
            LOGIN_STATUS = true
            SharedPreXML(context).setBoolean(Constants.LOGIN_STATUS_XML, true)
            // The time is stamped under a key suffixed with the account, which is the key
            // getLastLoginTime reads for a remembered account.
            if (!StringUtil.isEmpty(account)) {
                saveLastLoginTime(account = account)
            } else {
                // With no account passed, the remembered account is used. If that is also empty,
                // the time goes under the bare CACHE_LAST_LOGIN_TIME key, which getLastLoginTime
                // falls back to.
                val lastAccount = SharedPreXML(context).getString(Constants.USER_HISTORY_BY_MOBILE, "")
                saveLastLoginTime(account = lastAccount)
            }
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE, "登录状态改变", null))
        }

        /**
         * The login-time entries are left in place, so the next saveToken overwrites the stamp
         * rather than starting from nothing.
         */
        fun loginOut(context: Context = BaseApplication.app) {
            SharedPreXML(context).setString(Constants.USER_TOKEN_XML, "")
            SharedPreXML(context).setString(Constants.USER_INFO_XML, "")
            SharedPreXML(context).setBoolean(Constants.LOGIN_STATUS_XML, false)
            SharedPreXML(context).setString(Constants.USER_APPEAL_HANDLER_AUTH_INFO_XML, "")
            SharedPreXML(context).setString(Constants.USER_APPEAL_MENU_INFO_XML, "")
            SharedPreXML(context).setString(Constants.USER_PAGE_LIST_XML, "")
            SharedPreXML(context).setString(Constants.USER_APPEAL_TURNING_AUTH_INFO_XML, "")
            SharedPreXML(context).setString(Constants.USER_APPEAL_EVALUATE_AUTH_INFO_XML, "")
            SharedPreXML(context).setString(Constants.USER_VOTER_MESSAGE_MENU_INFO_XML, "")
            SharedPreXML(context).setString(Constants.USER_DEPART_INFO_XML, "")
            // Clearing the fields matters because every cached getter returns its field first.
            // Leaving a field set would keep serving the previous user's data.
            TOKEN = ""
            LOGIN_STATUS = false
            USER_INFO = null
            USER_APPEAL_HANDLER_AUTH_INFO = null
            USER_APPEAL_MENU_INFO = null
            USER_PAGE_LIST = null
            USER_APPEAL_TURNING_AUTH_INFO = null
            USER_APPEAL_EVALUATE_AUTH_INFO = null
            USER_VOTER_MESSAGE_MENU_INFO = null
            USER_DEPART_INFO = null
            EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_STATUS_CHANGE, "登录状态改变", null))
        }

        /**
         * Runs in order: the first event reports the logout, and the second asks the UI to open
         * the login page.
         */
        fun tokenExpire(){
            loginOut()
            EventBus.getDefault().post(MessageEvent(EventCode.TO_LOGIN_PAGE, "token失效，重新登录", ""))
        }

        /**
         * Stores the caller's list itself as the cache, and its Gson JSON array is what
         * getUserAppealHandlerAuth parses back.
         */
        fun saveUserAppealHandlerAuth(context: Context = BaseApplication.app, userAppealHandlerAuth:MutableList<String>){
            USER_APPEAL_HANDLER_AUTH_INFO = userAppealHandlerAuth
            SharedPreXML(context).setString(Constants.USER_APPEAL_HANDLER_AUTH_INFO_XML, Gson().toJson(userAppealHandlerAuth))
        }

        /**
         * Returns null when nothing is cached and the stored entry is empty, for example after
         * loginOut.
         */
        fun getUserAppealHandlerAuth(context: Context = BaseApplication.app.applicationContext): MutableList<String>? {
            if (USER_APPEAL_HANDLER_AUTH_INFO != null) {
                return USER_APPEAL_HANDLER_AUTH_INFO
            }
            val authInfo = SharedPreXML(context).getString(Constants.USER_APPEAL_HANDLER_AUTH_INFO_XML, "")
            if (!StringUtil.isEmpty(authInfo)) {
                val authList = ArrayList<String>()
                // org.json throws JSONException if the stored text is not a JSON array, so the
                // cache stays null and the exception reaches the caller.
                val authArrayJson = JSONArray(authInfo)
                val length = authArrayJson.length()
                // Copies the elements in order. For a stored value of ["a","b"], the result is a
                // two-element ArrayList holding a and b.
                for (i in 0 until length) {
                    authList.add(authArrayJson.getString(i))
                }
                USER_APPEAL_HANDLER_AUTH_INFO = authList
            }
            return USER_APPEAL_HANDLER_AUTH_INFO
        }

        fun saveUserAppealListMenu(context: Context = BaseApplication.app, userAppealListMenu:MutableList<String>){
            USER_APPEAL_MENU_INFO = userAppealListMenu
            SharedPreXML(context).setString(Constants.USER_APPEAL_MENU_INFO_XML, Gson().toJson(userAppealListMenu))
        }

        /**
         * Same read-once pattern as getUserAppealHandlerAuth, backed by USER_APPEAL_MENU_INFO and
         * its own storage key.
         */
        fun getUserAppealListMenu(context: Context = BaseApplication.app.applicationContext): MutableList<String>? {
            if (USER_APPEAL_MENU_INFO != null) {
                return USER_APPEAL_MENU_INFO
            }
            val authInfo = SharedPreXML(context).getString(Constants.USER_APPEAL_MENU_INFO_XML, "")
            if (!StringUtil.isEmpty(authInfo)) {
                val authList = ArrayList<String>()
                val authArrayJson = JSONArray(authInfo)
                val length = authArrayJson.length()
                for (i in 0 until length) {
                    authList.add(authArrayJson.getString(i))
                }
                USER_APPEAL_MENU_INFO = authList
            }
            return USER_APPEAL_MENU_INFO
        }

        fun saveUserVoterMessageListMenu(context: Context = BaseApplication.app, userVoterMessageListMenu:MutableList<String>){
            USER_VOTER_MESSAGE_MENU_INFO = userVoterMessageListMenu
            SharedPreXML(context).setString(Constants.USER_VOTER_MESSAGE_MENU_INFO_XML, Gson().toJson(userVoterMessageListMenu))
        }

        /**
         * Same read-once pattern, backed by USER_VOTER_MESSAGE_MENU_INFO.
         */
        fun getUserVoterMessageListMenu(context: Context = BaseApplication.app.applicationContext): MutableList<String>? {
            if (USER_VOTER_MESSAGE_MENU_INFO != null) {
                return USER_VOTER_MESSAGE_MENU_INFO
            }
            val authInfo = SharedPreXML(context).getString(Constants.USER_VOTER_MESSAGE_MENU_INFO_XML, "")
            if (!StringUtil.isEmpty(authInfo)) {
                val authList = ArrayList<String>()
                val authArrayJson = JSONArray(authInfo)
                val length = authArrayJson.length()
                for (i in 0 until length) {
                    authList.add(authArrayJson.getString(i))
                }
                USER_VOTER_MESSAGE_MENU_INFO = authList
            }
            return USER_VOTER_MESSAGE_MENU_INFO
        }

        fun saveUserPageList(context: Context = BaseApplication.app, userPageList:MutableList<String>){
            USER_PAGE_LIST = userPageList
            SharedPreXML(context).setString(Constants.USER_PAGE_LIST_XML, Gson().toJson(userPageList))
        }

        /**
         * Same read-once pattern, backed by USER_PAGE_LIST.
         */
        fun getUserPageList(context: Context = BaseApplication.app.applicationContext): MutableList<String>? {
            if (USER_PAGE_LIST != null) {
                return USER_PAGE_LIST
            }
            val authInfo = SharedPreXML(context).getString(Constants.USER_PAGE_LIST_XML, "")
            if (!StringUtil.isEmpty(authInfo)) {
                val authList = ArrayList<String>()
                val authArrayJson = JSONArray(authInfo)
                val length = authArrayJson.length()
                for (i in 0 until length) {
                    authList.add(authArrayJson.getString(i))
                }
                USER_PAGE_LIST = authList
            }
            return USER_PAGE_LIST
        }

        fun saveUserAppealTurningAuth(context: Context = BaseApplication.app, userAppealTurningAuth:MutableList<String>){
            USER_APPEAL_TURNING_AUTH_INFO = userAppealTurningAuth
            SharedPreXML(context).setString(Constants.USER_APPEAL_TURNING_AUTH_INFO_XML, Gson().toJson(userAppealTurningAuth))
        }

        /**
         * Same read-once pattern, backed by USER_APPEAL_TURNING_AUTH_INFO.
         */
        fun getUserAppealTurningAuth(context: Context = BaseApplication.app.applicationContext): MutableList<String>? {
            if (USER_APPEAL_TURNING_AUTH_INFO != null) {
                return USER_APPEAL_TURNING_AUTH_INFO
            }
            val authInfo = SharedPreXML(context).getString(Constants.USER_APPEAL_TURNING_AUTH_INFO_XML, "")
            if (!StringUtil.isEmpty(authInfo)) {
                val authList = ArrayList<String>()
                val authArrayJson = JSONArray(authInfo)
                val length = authArrayJson.length()
                for (i in 0 until length) {
                    authList.add(authArrayJson.getString(i))
                }
                USER_APPEAL_TURNING_AUTH_INFO = authList
            }
            return USER_APPEAL_TURNING_AUTH_INFO
        }

        fun saveUserAppealEvaluateAuth(context: Context = BaseApplication.app, userAppealEvaluateAuth:MutableList<String>){
            USER_APPEAL_EVALUATE_AUTH_INFO = userAppealEvaluateAuth
            SharedPreXML(context).setString(Constants.USER_APPEAL_EVALUATE_AUTH_INFO_XML, Gson().toJson(userAppealEvaluateAuth))
        }

        /**
         * Same read-once pattern, backed by USER_APPEAL_EVALUATE_AUTH_INFO.
         */
        fun getUserAppealEvaluateAuth(context: Context = BaseApplication.app.applicationContext): MutableList<String>? {
            if (USER_APPEAL_EVALUATE_AUTH_INFO != null) {
                return USER_APPEAL_EVALUATE_AUTH_INFO
            }
            val authInfo = SharedPreXML(context).getString(Constants.USER_APPEAL_EVALUATE_AUTH_INFO_XML, "")
            if (!StringUtil.isEmpty(authInfo)) {
                val authList = ArrayList<String>()
                val authArrayJson = JSONArray(authInfo)
                val length = authArrayJson.length()
                for (i in 0 until length) {
                    authList.add(authArrayJson.getString(i))
                }
                USER_APPEAL_EVALUATE_AUTH_INFO = authList
            }
            return USER_APPEAL_EVALUATE_AUTH_INFO
        }

        fun saveLastLoginTime(context: Context = BaseApplication.app, account: String = "") {
            val nowTime = System.currentTimeMillis()
            // The key is the constant with the account appended. For account "abc" that is
            // CACHE_LAST_LOGIN_TIME + "abc", and an empty account leaves the bare constant.
            SharedPreXML(BaseApplication.app).setLong(Constants.CACHE_LAST_LOGIN_TIME + account, nowTime)
        }

        /**
         * With no remembered account, the time saveToken stored under the bare key (a WeChat login
         * on a new device); with none stored either, the current time, so the session counts as fresh.
         */
        private fun getLastLoginTime(context: Context = BaseApplication.app): Long {
            // takeIf treats a stored value of zero or below as absent, which triggers the
            // current-time fallback.
            var time = SharedPreXML(context).getLong(Constants.CACHE_LAST_LOGIN_TIME).takeIf { it > 0 } ?: System.currentTimeMillis()
            val account = SharedPreXML(context).getString(Constants.USER_HISTORY_BY_MOBILE, "")
            if (!StringUtil.isEmpty(account)) {
                // A remembered account replaces the bare-key value with its own stamp, and this
                // read has no current-time fallback.
                time = SharedPreXML(context).getLong(Constants.CACHE_LAST_LOGIN_TIME + account)
            }
            return time
        }

        @JvmField
        var USER_INFO: UserInfo? = null
        @JvmField
        var TOKEN = ""
        @JvmField
        var LOGIN_STATUS = false
        @JvmField
        var USER_APPEAL_HANDLER_AUTH_INFO:MutableList<String>? = null
        @JvmField
        var USER_APPEAL_MENU_INFO:MutableList<String>? = null
        @JvmField
        var USER_PAGE_LIST:MutableList<String>? = null
        @JvmField
        var USER_APPEAL_TURNING_AUTH_INFO:MutableList<String>? = null
        @JvmField
        var USER_APPEAL_EVALUATE_AUTH_INFO:MutableList<String>? = null
        @JvmField
        var USER_VOTER_MESSAGE_MENU_INFO:MutableList<String>? = null
        /**
         * Filled by saveUserDepartInfo or lazily by getUserDepartInfo, and reset to null by
         * loginOut.
         */
        @JvmField
        var USER_DEPART_INFO:MutableList<Depart>? = null

        /**
         * A null list is stored as an empty string, which getUserDepartInfo reads back as null.
         */
        fun saveUserDepartInfo(context: Context = BaseApplication.app, departs:MutableList<Depart>?){
            USER_DEPART_INFO = departs
            // Any non-null list is written as Gson JSON, including an empty list, which is stored
            // as [] and read back as an empty list.
            SharedPreXML(context).setString(Constants.USER_DEPART_INFO_XML, if (departs == null) "" else Gson().toJson(departs))
        }

        fun getUserDepartInfo(context: Context = BaseApplication.app.applicationContext): MutableList<Depart>? {
            // A list that is cached but empty is still non-null, so it is returned without reading
            // storage.
            if (USER_DEPART_INFO != null) {
                return USER_DEPART_INFO
            }
            val departInfo = SharedPreXML(context).getString(Constants.USER_DEPART_INFO_XML, "")
            if (!StringUtil.isEmpty(departInfo)) {
                val departList = ArrayList<Depart>()
                // Malformed stored text makes org.json throw JSONException, and USER_DEPART_INFO
                // stays null.
                val departArrayJson = JSONArray(departInfo)
                val length = departArrayJson.length()
                for (i in 0 until length) {
                    // Each element must be a JSON object, or getJSONObject throws.
                    val departObjectJson = departArrayJson.getJSONObject(i)
                    // Only id and departName are copied back, so any other Depart fields keep
                    // whatever values the no-argument constructor gives them.
                    val depart = Depart()
                    // org.json getString throws JSONException when the key is missing, so an entry
                    // lacking id or departName aborts the whole read.
                    depart.id = departObjectJson.getString("id")
                    depart.departName = departObjectJson.getString("departName")
                    departList.add(depart)
                }
                USER_DEPART_INFO = departList
            }
            return USER_DEPART_INFO
        }
    }
}
