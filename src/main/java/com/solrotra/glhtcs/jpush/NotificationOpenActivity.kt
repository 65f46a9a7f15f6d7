/*
 * Routes a tapped push notification and then closes itself at once. onCreate shows a blank
 * full-screen layout, calls handleNotificationOpenClick, then finishes. The payload comes from the
 * intent's data URI, or else from the JMessageExtra extra. It is parsed as JSON, and business
 * fields are read from a "json" string nested inside n_extras. busType 1 opens the appeal detail
 * screen, and busType 5 posts a sticky event and opens the main screen. Both targets go through
 * loginFirst, so a user who is not logged in reaches the login screen instead. The open is then
 * reported to the push library.
 */
package com.solrotra.glhtcs.jpush

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import cn.jpush.android.api.JPushInterface
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.companyAppeal.AppealDetailActivity
import com.solrotra.glhtcs.login.login.LoginActivity
import org.greenrobot.eventbus.EventBus
import org.json.JSONException
import org.json.JSONObject

class NotificationOpenActivity : AppCompatActivity() {

    private val TAG = "JIGUANG-Open"
    private val KEY_MSGID = "msg_id"
    private val KEY_WHICH_PUSH_SDK = "rom_type"
    private val KEY_TITLE = "n_title"
    private val KEY_CONTENT = "n_content"
    private val KEY_EXTRAS = "n_extras"

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, so this call comes ahead
        // of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // 隐藏动画
        overridePendingTransition(R.anim.null_anim, R.anim.null_anim)
        setContentView(R.layout.activity_third_launch)

        LogUtils.w("JIGUAN-Open", "NotificationOpenActivity")
        handleNotificationOpenClick()
        // Finishing right after routing keeps this screen out of the back stack; only the started
        // activity remains.
        finish()
    }

    /**
     * 处理点击消息打开通知的事件
     */
    private fun handleNotificationOpenClick() {
        LogUtils.w(TAG, "用户点击打开了通知")
        // A URI payload takes priority; the extra is read only when the data is absent or empty.
        var msgContent = if (intent.data != null) intent.data.toString() else null
        // 如果没有 Scheme 控制跳转，则获取 JMessageExtra，格式固定为 String
        if (StringUtil.isEmpty(msgContent)) {
            if (intent.extras != null) {
                msgContent = intent.extras.getString("JMessageExtra")
            }
        }
        LogUtils.w(TAG, "msg content is $msgContent")
        // With no payload, nothing is routed and no open is reported.
        if (StringUtil.isEmpty(msgContent)) {
            return
        }
        try {
            val jsonObject = JSONObject(msgContent)
            val msgId = jsonObject.optString(KEY_MSGID)
            // optInt gives 0 when rom_type is missing or not numeric, and getPushSDKName maps 0 to
            // its default name.
            val whichPushSDK = jsonObject.optInt(KEY_WHICH_PUSH_SDK)
            val title = jsonObject.optString(KEY_TITLE)
            val content = jsonObject.optString(KEY_CONTENT)
            val extras = jsonObject.optString(KEY_EXTRAS)
            printExtras(msgId, title, content, extras, whichPushSDK)

            // -1 matches neither branch below, so a payload without busType only gets the open
            // report.
            var taskType = -1
            var taskSubType = ""

            var anntId: String? = null
            var busId: String? = null
            // 业务数据位于 extras 的 "json" 字段中
            val extrasJsonData = JsonData.create(JsonData.create(extras).optString("json"))
            if (extrasJsonData.has("busType")) {
                taskType = extrasJsonData.optInt("busType")
            }
            if (extrasJsonData.has("busSubType")) {
                taskSubType = extrasJsonData.optString("busSubType")
            }

            // Missing keys leave busId and anntId null, and they are put into the intent as null
            // extras.
            if (extrasJsonData.has("busId")) {
                busId = extrasJsonData.optString("busId")
            }
            if (extrasJsonData.has("anntId")) {
                anntId = extrasJsonData.optString("anntId")
            }
            if (taskType == 1) {
                val appealIntent = loginFirst(AppealDetailActivity::class.java)
                appealIntent.putExtra(AppealDetailActivity.getExtraBusIdKey(), busId)
                appealIntent.putExtra(AppealDetailActivity.getExtraAnntIdKey(), anntId)
                // CLEAR_TOP removes activities above an existing instance of the target in its
                // task.
                appealIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(appealIntent)
            } else if (taskType == 5) {
                //点击留言，跳转留言fragment
                val messageCenterFlag = if ("501" == taskSubType) 1 else 0
                // The event is sticky and posted before the main screen starts, so a subscriber
                // that registers later still receives it.
                EventBus.getDefault().postSticky(MessageEvent(EventCode.TO_LIUYAN_FRAGMENT, "点击留言，跳转留言Fragment", messageCenterFlag))
                startActivity(loginFirst(MainActivity::class.java))
            }
            // Reached only after the outer JSON parses; the codes used here fit in a byte
            // unchanged.
            JPushInterface.reportNotificationOpened(this, msgId, whichPushSDK.toByte())
        } catch (e: JSONException) {
            // An outer payload that is not valid JSON ends here, with no navigation and no report.
            LogUtils.w(TAG, "parse notification error")
        }

    }

    // 与 PushMessageReceiver 相同：未登录（或超过 30 天）时先进登录页，登录后进首页
    private fun loginFirst(cls: Class<*>): Intent =
        if (LoginUtil.checkLoginStatus()) Intent(this, cls) else Intent(this, LoginActivity::class.java).putExtra("jump_main", true)

    /**
     * Checks up to 10 running tasks and returns true when a task not based on this activity has a
     * base activity from this package; any exception gives false.
     */
    private fun isOtherUIExisting(context: Context): Boolean {
        try {
            val className = javaClass.name
            val packageName = packageName
            val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            val taskList = activityManager.getRunningTasks(10)
            val size = taskList.size
            for (task in taskList) {
                if (task.baseActivity.className == className) {
                    continue
                }
                if (task.baseActivity.packageName == packageName) {
                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    private fun printExtras(msgId: String, title: String, content: String, extras: String, whichPushSDK: Int) {
        val msgContent = StringBuilder()
        msgContent.append("msgId:").append(msgId).append("\n")
                .append("title:").append(title).append("\n")
                .append("content:").append(content).append("\n")
                .append("extras:").append(extras).append("\n")
                .append("platform:").append(getPushSDKName(whichPushSDK))
        LogUtils.w(TAG, "msg content ==\n " + msgContent)
    }

    // 将 rom_type 的值映射为推送平台名称
    private fun getPushSDKName(whichPushSDK: Int): String {
        // Codes 1–6 and 8 have their own names; 0, 7 and every other value fall to the default.
        return when (whichPushSDK) {
            1 -> "xiaomi"
            2 -> "huawei"
            3 -> "meizu"
            4 -> "oppo"
            5 -> "vivo"
            6 -> "asus"
            8 -> "fcm"
            else -> "jpush"
        }
    }
}
