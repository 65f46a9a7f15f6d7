/*
 * Runs the launch screen, deciding on each onStart whether the privacy dialog must be shown or the
 * launch can go ahead. Once privacy is accepted, it asks once for an advert, checks runtime
 * permissions and starts a countdown on the shared RxTimerUtil. When the countdown ends, or the
 * user taps skip, jumpActivity opens LoginActivity or MainActivity. If an advert arrives, its
 * image replaces the background and a new two-second countdown replaces the running one. The
 * isJump flag lets navigation happen only once per instance.
 */
package com.solrotra.glhtcs.guide

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Build
import android.os.Process
import android.view.Gravity
import android.view.View
import app.ui.util.showToast
import app.ui.util.toActivity
import network.NetworkUtil
import routing.ext.mySubscribe
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.GlideImageLoadUtil
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.RxTimerUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.WebViewActivity
import com.solrotra.glhtcs.login.login.LoginActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_welcome.*
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.io.UnsupportedEncodingException

/**
 * 程序启动页
 */
class WelcomeActivity : AppBaseActivity() {
    var index: Int = 0
    /**
     * Set again by checkFirstLaunch on every onStart. It decides both whether the privacy dialog
     * is shown and where jumpActivity goes.
     */
    private var isFirstLaunch: Boolean = false
    /**
     * While this is non-null, showPrivacyDialog does nothing, so the dialog is built and shown
     * only once per instance.
     */
    private var privacyDialog: BaseFragDialog? = null

    /**
     * Reads assets/privacy.txt as UTF-8 line by line and adds "\n" after each line, so the text
     * ends with a newline. On an encoding or IO failure it returns an empty string, even if some
     * lines were already read.
     */
    private fun getPrivacyText(): String {
        var strings = ""
        try{
            val inputArray = assets.open("privacy.txt")
            val inputReader = InputStreamReader(inputArray, "UTF-8")
            val bf = BufferedReader(inputReader)
            val sbf = StringBuffer("")
            var str = bf.readLine()
            while (str != null) {
                sbf.append(str)
                sbf.append("\n")
                str = bf.readLine()
            }
            bf.close()
            strings = sbf.toString()
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return strings
    }

    private fun checkFirstLaunch() {
        try {
            // The last seen version name is stored under the package name as its key.
            val versionName = SharedPreXML(this).getString(packageName, "")
            val currentVersion = packageManager.getPackageInfo(packageName, 0).versionName
            // If the stored value is "1.0" and the installed version is "1.1", this yields true
            // and stores "1.1". A later onStart in the same run then yields false. The first
            // install behaves the same way, since the stored default is "".
            isFirstLaunch = if (currentVersion == versionName) {
                // 不是第一次启动程序
                false
            } else {
                SharedPreXML(this).setString(packageName, packageManager.getPackageInfo(packageName, 0).versionName)
                // 如果是第一次启动
                true
            }
        } catch (e: Exception) {
            isFirstLaunch = true
        }
    }

    /**
     * Besides holding the request, a non-null value means the advert was already requested, which
     * stops requestPermissionAndJumpActivity from asking again.
     */
    private var mAdvDisposable: Disposable? = null
    private fun getAdvList() {
        mAdvDisposable = NetworkUtil.getApi().getAdvInfo()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .mySubscribe({
                    // An empty result, or a result with no "url", ends the handler quietly and
                    // leaves the countdown running as it was.
                    if (StringUtil.isEmpty(it.result.toString())) {
                        return@mySubscribe
                    }
                    val json = JsonData.wrap(it.result)
                    val url = json.optString("url")
                    val linkUrl = json.optString("linkUrl")
                    if (StringUtil.isEmpty(url)) {
                        return@mySubscribe
                    }
                    showAdv(url, linkUrl)
                }, {
                    // A failed advert request only shows a toast; the launch still goes ahead
                    // through the countdown or permission flow.
                    this.showToast(it.message)
                })
    }

    override fun onInitView() {
        // 解决启动重复
        if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // When the launcher brings an existing task to the front, this extra instance closes
            // at once. The return also leaves its skip button without a listener.
            finish()
            return
        }
        setBaseToolbarVisibility(false)
        // 跳过
        btnBreak.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The countdown is stopped first so it does not call jumpActivity again, although
                // isJump would also block a second call.
                RxTimerUtil.cancel()
                jumpActivity()
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is shared through RxTimerUtil, so it is stopped here to keep its tick from
        // calling jumpActivity after the activity is gone.
        RxTimerUtil.cancel()
    }

    private var isJump = false
    private fun jumpActivity() {
        // The advert request is disposed before the isJump guard, so a late result cannot reach
        // showAdv and start a new countdown after navigation.
        mAdvDisposable?.dispose()
        if (isJump) {
            return
        }
        isJump = true

        // A first launch, meaning a new install or a version change, always goes to LoginActivity
        // with JUMP_MAIN_KEY set to true. Otherwise the login status chooses between LoginActivity
        // and MainActivity.
        if (isFirstLaunch) {
            // 进入activity
            val intent = Intent().putExtra(LoginActivity.JUMP_MAIN_KEY, true)
            this.toActivity(LoginActivity::class.java, intent)
        } else {
            // 判断是否是登录状态
            if (!LoginUtil.checkLoginStatus()) {
                // 进入activity
                val intent = Intent().putExtra(LoginActivity.JUMP_MAIN_KEY, true)
                this.toActivity(LoginActivity::class.java, intent)
            } else {
                // 进入activity
                this.toActivity(MainActivity::class.java)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        onCreateImmersionBar()
        // This runs on every return to the foreground, for example after coming back from the
        // advert's WebViewActivity.
        checkFirstLaunch()
        // 第一次已经同意了隐私协议，弹框就不再显示
        if (!isFirstLaunch && BaseApplication.privacyAgreed) {
            requestPermissionAndJumpActivity()
        } else {
            showPrivacyDialog()
        }

    }

    override fun onPermissionFail(requestCode: Int) {
        super.onPermissionFail(requestCode)
        // If permissions are denied, the launch still goes ahead after the full countdown. If they
        // are granted, onPermissionSuccess jumps at once with no countdown.
        postDelayed()
    }

    override fun onPermissionSuccess(requestCode: Int) {
        super.onPermissionSuccess(requestCode)
        jumpActivity()
    }

    /**
     * 不同手机状态栏的设置
     */
    private fun onCreateImmersionBar() {
        immersionBar
                .navigationBarColor(R.color.colorPrimary) // 底部导航栏颜色
                .statusBarDarkFont(true, 0.2f)
                .navigationBarWithKitkatEnable(false)
                .init()
    }

    /**
     * 需要请求相关的权限
     */
    private fun requestPermissionAndJumpActivity() {
        // 同意隐私协议后请求一次广告（从网页返回时 onStart 不再请求）
        if (mAdvDisposable == null) getAdvList()
        // 从Android6.0开始需要动态获取权限,所以需要重新判断手机系统版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LogUtils.d("zc", "需要请求权限")
            val perms = arrayOf(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            )
            // If all three permissions are already granted, the countdown starts. Otherwise
            // request code 1 is used, and the answer comes back through onPermissionSuccess or
            // onPermissionFail.
            if (hasPermissions(*perms)) {
                LogUtils.d("zc", "需要申请的权限已授权")
                // 延时处理
                postDelayed()
            } else {
                requestPermission(1, *perms)
            }
        } else {
            // 手机系统是6.0以下的系统，不需要请求权限
            LogUtils.d("zc", "不需要请求权限")
            postDelayed()
        }

    }

    /**
     * The dialog cannot be cancelled, so only its two buttons close it. Cancel ends the whole
     * process.
     */
    private fun showPrivacyDialog() {
        if (privacyDialog == null) {
            privacyDialog = BaseFragDialog.createBuilder()
                    .setLayoutId(R.layout.dialog_privacy)
                    .setCancelable(false)
                    .setGravity(Gravity.CENTER)
                    .build()
            privacyDialog?.setText(R.id.tv_dialog_content, getPrivacyText())
            privacyDialog?.setClickListener(R.id.tv_dialog_cancel, object : BaseFragDialog.OnDialogClickListener{
                override fun onClick(dialog: BaseFragDialog, button: View) {
                    privacyDialog?.dismiss()
                    Process.killProcess(Process.myPid())
                }
            })
            privacyDialog?.setClickListener(R.id.tv_dialog_confirm, object : BaseFragDialog.OnDialogClickListener{
                override fun onClick(dialog: BaseFragDialog, button: View) {
                    privacyDialog?.dismiss()
                    // For privacyVersion 3, the key is "<packageName>_privacy_ver_3" and the
                    // stored value is "privacy_ver_3".
                    val privacyKey = "${packageName}_privacy_ver_${BaseApplication.privacyVersion}"
                    SharedPreXML(this@WelcomeActivity).setString(privacyKey, "privacy_ver_${BaseApplication.privacyVersion}")
                    BaseApplication.privacyAgreed = true
                    // These SDK and Retrofit setups run before requestPermissionAndJumpActivity,
                    // whose getAdvList sends the first network request.
                    BaseApplication.app.initX5()
                    BaseApplication.app.initUM()
                    BaseApplication.app.initJPush()
                    BaseApplication.app.builderRetrofit()
                    requestPermissionAndJumpActivity()
                }
            })
            privacyDialog?.show(supportFragmentManager, "privacy_dialog")
        }
    }


    @SuppressLint("SetTextI18n")
    private fun postDelayed(initTime: Long = Constants.APP_LAUNCH_TIME) {
        // Any running countdown is cancelled first, so only one is active at a time.
        RxTimerUtil.cancel()
        var time: Long = initTime

        RxTimerUtil.interval(1000, object : RxTimerUtil.IRxNext {
            override fun doNext(ignored: Long) {
                // The jump comes on the first tick where time drops below zero. With initTime 2000
                // the values are 1000, 0 and then -1000, so the jump comes on the third tick,
                // about 3 s in. In general it comes on tick floor(initTime/1000)+1.
                time -= 1000
                if (time < 0) {
                    RxTimerUtil.cancel()
                    LogUtils.d("postDelayed")
                    jumpActivity()
                }
            }
        })

    }

    private fun showAdv(imgUrl: String, linkUrl: String?) {
        try {
            LogUtils.d("有广告，1111111111111")
            // Loads the advert into img, with bg_start_page_jtx as the fallback resource.
            GlideImageLoadUtil.getInstance().loadBgImageFromUrl(imgUrl, img, R.mipmap.bg_start_page_jtx)
            // The image becomes clickable only when linkUrl is not empty. A tap opens
            // WebViewActivity with the link under the "url" extra.
            if (!StringUtil.isEmpty(linkUrl)) {
                img.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        val intent = Intent()
                        intent.putExtra("url", linkUrl)
                        this@WelcomeActivity.toActivity(WebViewActivity::class.java, intent)
                    }
                })
            }
            RxTimerUtil.cancel()
        } catch (e: Exception) {
            LogUtils.d("有广告，22222222222222")
        } finally {
            LogUtils.d("有广告，33333333333333")
            // The finally block runs even if loading throws, so every call replaces the running
            // countdown with a two-second one.
            postDelayed(2000)
        }
    }

    override fun setLayoutId() = R.layout.activity_welcome
}
