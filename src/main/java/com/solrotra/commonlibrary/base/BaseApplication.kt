/*
 * Base Application that sets up process-wide services at startup and skips all of it in ":mini"
 * processes. Before Lollipop, attachBaseContext compares the APK's classes2.dex digest with one
 * stored per versionName; if they differ, it starts a loading activity and polls for up to 10 s
 * before MultiDex.install. installFinish stores that digest, so later launches don't wait. In the
 * main process, onCreate loads the privacy flag and then quickStart, which always runs some setup
 * but only starts analytics, push, X5 and Retrofit once privacyAgreed is true. Companion fields
 * hold the shared app instance, consent flag and unread count read by the badge callbacks.
 */
package com.solrotra.commonlibrary.base

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import androidx.multidex.MultiDex
import app.net.retrofit.RetrofitClient
import app.route.fallback.Router
import cn.jpush.android.api.JPushInterface
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.commonlibrary.util.AppUtil
import com.solrotra.commonlibrary.util.BadgerUtil
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.LinNotify
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.PhoneUtil
import com.solrotra.commonlibrary.util.ProcessUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.util.StringUtil
import com.tencent.smtt.sdk.QbSdk
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import io.reactivex.plugins.RxJavaPlugins
import network.converter.MyGsonConverterFactory
import java.util.jar.JarFile
import org.litepal.LitePal

open class BaseApplication : Application() {

    companion object {

        /**
         * Assigned in onCreate of any non-":mini" process; reading it before then, or in a ":mini"
         * process, throws UninitializedPropertyAccessException.
         */
        lateinit var app: BaseApplication

        /**
         * Set only by loadPrivacyAgreed in this class; quickStart reads it to gate
         * consent-dependent setup.
         */
        var privacyAgreed: Boolean = false
        // 未读消息总数
        var unreadMsgCount: Int = 0
        // 当前隐私协议版本
        var privacyVersion = 1
    }

    /**
     * SharedPreferences key under which installFinish stores the dex digest and needWait reads it
     * back.
     */
    private val dex2Sha1Key: String = "dex2-SHA1-Digest"

    /**
     * Rebuilt on every read; builderRetrofit reads it once, so the headers are fixed when the
     * client is built.
     */
    private val commonHeader: HashMap<String, String>
        get() {
            val hashParams = HashMap<String, String>()
            // A null channel becomes "" so p6 always holds a string.
            val channel =
                if (PhoneUtil.getAppChannel(this) == null) "" else PhoneUtil.getAppChannel(this)
            //手机型号
            hashParams["p1"] = Build.MODEL
            //系统
            hashParams["p2"] = Build.VERSION.RELEASE
            hashParams["p3"] = "Android"
            //APP版本号
            hashParams["p4"] = AppUtil.getVersionName(this)
            //网络国家代码
            hashParams["p5"] = PhoneUtil.getNetworkCountryCode(this)
            //APP渠道
            hashParams["p6"] = channel
            //APP分辨率
            hashParams["p7"] = PhoneUtil.getResolution(this)
            //设备唯一识别码IMEI
            hashParams["p8"] = PhoneUtil.getIMEI(this)
            return hashParams
        }

    private fun initARouter() {
        Router.init(this)
    }

    /**
     * Notification channel, router, token and RxJava handler are set up regardless of consent;
     * everything under privacyAgreed is skipped until consent is known.
     */
    private fun quickStart() {
        initNotificationChannel()
        initARouter()
        if (privacyAgreed) {
            // 未获取用户同意前，请勿采集个人信息
            initX5()
        }

        // AccessTokenInterceptor reads LoginUtil.TOKEN on every request, so the stored token must
        // be loaded here before any call goes out.
        LoginUtil.TOKEN = LoginUtil.getToken()
        preInitUM()
        if (privacyAgreed) {
            initUM()
        }
        if (privacyAgreed) {
            initJPush()
        }
        initRxJavaPluginErrorHandler()

        if (privacyAgreed) {
            // Without consent no Retrofit client is configured here; builderRetrofit, initUM,
            // initJPush and initX5 are public so they can run later.
            builderRetrofit()
        }
    }

    private fun initLitePal() {
        LitePal.initialize(this)
    }

    private fun initNotificationChannel() {
        LinNotify.setNotificationChannel(this)
    }

    private fun initRxJavaPluginErrorHandler() {
        RxJavaPlugins.setErrorHandler(ErrorLogConsumer.getInstance<Throwable>())
    }

    /**
     * Example: with privacyVersion 1 the key is "<packageName>_privacy_ver_1". Any non-empty value
     * counts as consent. Raising privacyVersion makes older keys unread, so the flag stays false
     * until a value is stored under the new key. Any exception also yields false.
     */
    private fun loadPrivacyAgreed() {
        privacyAgreed = try {
            // 增加 版本协议号
            val prefName = "$packageName" + "_privacy_ver_$privacyVersion"
            !StringUtil.isEmpty(SharedPreXML(this).getString(prefName, ""))
        } catch (e: Exception) {
            false
        }
    }

    /**
     * From Lollipop on, ART loads secondary dex files natively, so MultiDex.install is only needed
     * on older devices.
     */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        LogUtils.d("loadDex", "App attachBaseContext ")
        if (isMiniProcess) {
            return
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Blocks until the secondary dex is ready or the timeout ends, so install doesn't race
            // the loading activity.
            if (needWait(base)) {
                waitForDexopt(base)
            }
            MultiDex.install(this)
        }
    }

    private fun preInitUM() {
        // 预初始化SDK
        UMConfigure.preInit(this, "YOUR_UMENG_APPKEY", "default_developer")
    }

    fun initUM() {
        UMConfigure.init(
            this,
            null,
            null,
            UMConfigure.DEVICE_TYPE_PHONE,
            ""
        )

        // Pages are not recorded automatically in MANUAL mode.
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.MANUAL)

        UMConfigure.setProcessEvent(true)//支持多进程打点

        UMConfigure.setLogEnabled(false)

        // 添加微信平台
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET")

        PlatformConfig.setWXFileProvider("com.solrotra.glhtcs.fileprovider")

    }

    /**
     * 初始化 X5 内核
     */
    fun initX5() {
        QbSdk.initX5Environment(applicationContext, X5PreInitCallback())
    }

    /**
     * Re-reads the process name on each access; a null name counts as not ":mini".
     */
    val isMiniProcess: Boolean
        get() {
            val processName = ProcessUtil.getCurProcessName(this)
            LogUtils.d("loadDex", "current-processName:$processName")
            if (processName != null && processName.contains(":mini")) {
                LogUtils.d("loadDex", ":mini start!")
                return true
            }
            return false
        }


    override fun onCreate() {
        super.onCreate()

        // A ":mini" process skips everything, including the assignment of app.
        if (isMiniProcess) {
            // :mini 进程启动时直接返回
            return
        }
        app = this

        val processName = ProcessUtil.getCurProcessName(this)
        // Setup runs only in the process named exactly "com.solrotra.glhtcs", and only when
        // applicationInfo.packageName equals that name too.
        if (processName != null && processName == "com.solrotra.glhtcs") {
            if (applicationInfo.packageName == ProcessUtil.getCurProcessName(
                    applicationContext
                )
            ) {
                loadPrivacyAgreed()
                // loadPrivacyAgreed must run first because quickStart branches on privacyAgreed.
                quickStart()
                // 切换到后台时设置角标
                registerActivityLifecycleCallbacks(SwitchBackgroundCallbacks())
            }
        }


    }

    fun initJPush() {
        JPushInterface.setDebugMode(false)
        JPushInterface.init(this)
        JPushInterface.setChannel(this, "new_msg_channel")
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context is not an Activity. Polls needWait
     * every 200 ms, so there are at most about 50 checks in the 10,000 ms window. An interrupt is
     * caught and polling continues.
     */
    private fun waitForDexopt(context: Context) {
        LogUtils.d("loadDex", "waitForDexopt")
        val intent = Intent()
        val componentName = ComponentName(
            "com.solrotra.glhtcs", "com.solrotra.glhtcs.LoadResActivity"
        )
        intent.component = componentName
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        val start = System.currentTimeMillis()
        val dexopWaitDuration: Long = 10000
        while (needWait(context)) {
            try {
                val cost = System.currentTimeMillis() - start
                LogUtils.d("loadDex", "wait ms :$cost")
                // On timeout it returns even if the digests still differ, and MultiDex.install
                // proceeds anyway.
                if (cost >= dexopWaitDuration) {
                    return
                }
                Thread.sleep(200)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    fun builderRetrofit() {
        val builder: RetrofitClient.Builder = RetrofitClient.Builder()
            .enableLogging(false)

        val converter: MyGsonConverterFactory = MyGsonConverterFactory.create()
        builder.converterFactory(converter)
            .addHeaders(commonHeader)
            .addInterceptor(AccessTokenInterceptor.instance)
            .setTag("Kotlin网络请求===")
            .setBaseUrl(Constants.BASE_HOST)
            .build()
    }

    /**
     * Compares the current APK's classes2.dex digest with the value stored in preferences named
     * after versionName. Before installFinish has run for this version, the stored value is the ""
     * default, so any digest, or a null one, differs and the result is true. MODE_MULTI_PROCESS
     * reloads the file so a write from another process can be seen.
     */
    fun needWait(context: Context): Boolean {
        val apkDigest = get2thDexSHA1(context)
        LogUtils.d("loadDex", "dex2-sha1 $apkDigest")

        val current = packageManager.getPackageInfo(packageName, 0).versionName
        val storedDigest =
            context.getSharedPreferences(current, Context.MODE_MULTI_PROCESS)
                .getString(dex2Sha1Key, "")
        LogUtils.d("loadDex", "sp.getString(KEY_DEX2_SHA1):$storedDigest")
        LogUtils.d("loadDex", "needWait-return:" + (apkDigest != storedDigest))
        return apkDigest != storedDigest
    }

    /**
     * Get classes2.dex SHA-256 digest from the APK manifest
     */
    private fun get2thDexSHA1(context: Context): String? {
        val ai = context.applicationInfo
        val source = ai.sourceDir
        try {
            // Reads the signed APK's manifest at sourceDir, where each entry lists per-file digest
            // attributes.
            val jar =
                JarFile(source)
            val manifest = jar.manifest
            // The Manifest object remains usable after the jar is closed.
            jar.close()
            val map =
                manifest.entries
            val attributes =
                map["classes2.dex"]
            // With no classes2.dex entry, attributes!! throws; the catch below turns that into a
            // null result.
            LogUtils.d("loadDex", "get2thDexSHA1-Attributes.keys:" + attributes!!.keys)
            return attributes.getValue("SHA-256-Digest")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * Stores the current classes2.dex digest under this version's preferences, so needWait returns
     * false from then on. apply writes asynchronously.
     */
    @Throws(PackageManager.NameNotFoundException::class)
    fun installFinish(context: Context) {
        LogUtils.d("loadDex", "installFinish")
        val current = packageManager.getPackageInfo(packageName, 0).versionName
        val sp =
            context.getSharedPreferences(current, Context.MODE_MULTI_PROCESS)
        sp.edit().putString(dex2Sha1Key, get2thDexSHA1(context)).apply()
    }


    /**
     * Records each created activity in AppManageHelper and removes it on destroy. When an activity
     * stops while the app is in the background or not showing, the launcher badge is set to
     * unreadMsgCount if logged in, otherwise 0.
     */
    class SwitchBackgroundCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
            // 保存所有活着的Activity
            AppManageHelper.pushActivity(activity)
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {
            LogUtils.d("unreadMsgCount-onActivityStopped", unreadMsgCount)
            // 当前app处于后台
            if (AppUtil.isBackground(app)) {
                if (LoginUtil.isLogin()) {
                    BadgerUtil.addBadger(app, unreadMsgCount)
                } else
                    BadgerUtil.addBadger(app, 0)


            } else if (!AppUtil.isApplicationShowing(app, app.packageName)) {

                if (LoginUtil.isLogin()) {
                    BadgerUtil.addBadger(app, unreadMsgCount)
                } else {
                    BadgerUtil.addBadger(app, 0)
                }
            }
        }

        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle?) {}
        override fun onActivityDestroyed(activity: Activity) {

            // Only activities still held in the list are popped.
            if (AppManageHelper.mActivityList != null && !AppManageHelper.mActivityList.isEmpty()) {
                if (AppManageHelper.mActivityList.contains(activity)) {
                    AppManageHelper.popActivity(activity)
                }
            }
        }
    }
}
