/*
 * Drives a login screen with two pager pages, SMS-code login at index 0 and password login at
 * index 1, plus a WeChat authorization path through the Umeng library. The page fragments report
 * their inputs by posting a LoginMessageEvent. loginEvent stores that input in mParamsMap and,
 * together with the privacy checkbox, uses it to enable the login button. A click validates
 * mParamsMap for the current page and then calls loginBySms or loginByPwd. WeChat authorization
 * runs through UmAuthCallback and thirdLoginCB, and then through getThirdLoginUserInfo when the
 * account is already linked. Every successful path saves the token and user data through
 * LoginUtil, posts LOGIN_SUCCESS, and then either opens MainActivity or finishes, depending on the
 * jumpMain extra.
 */
package com.solrotra.glhtcs.login.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.config.codec.Base64Util
import app.ui.util.showToast
import app.ui.util.toActivity
import app.ui.widget.ThrottleClickListener
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.base.BaseViewPagerAdapter
import com.solrotra.commonlibrary.domain.LoginMessageEvent
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.util.ToastUtil
import com.solrotra.commonlibrary.util.UpdateUtil
import com.solrotra.commonlibrary.widget.PageGridView
import com.solrotra.commonlibrary.widget.WrapContentHeightViewPager
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.guide.WelcomeActivity
import com.flyco.tablayout.SlidingTabLayout
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareConfig
import com.umeng.socialize.bean.SHARE_MEDIA
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import routing.ext.mySubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class LoginActivity : AppBaseActivity() {

    companion object {
        /**
         * Intent extra read in onInitView. When true, a successful login opens MainActivity
         * instead of just finishing. The same flag is forwarded to BindPhoneActivity in the bundle
         * built by thirdLoginCB.
         */
        const val JUMP_MAIN_KEY = "jump_main"
    }

    /**
     * Index of the selected pager page, updated only in onPageSelected. The login click treats any
     * value other than 1 as SMS login, so the starting value 0 means the SMS page.
     */
    private var mPagePosition = 0
    /**
     * Latest input map from a page fragment, replaced whole on every LOGIN_BUTTON event. It stays
     * uninitialized until the first such event, which the click handler checks before reading it.
     * Keys read here are username, password and codeValue.
     */
    private lateinit var mParamsMap: HashMap<String, String>
    private var jumpMain = false
    /**
     * Whether the fragment last reported its inputs as complete. The login button is enabled only
     * when this and the privacy checkbox are both true.
     */
    private var isInfoInputOk: Boolean = false
    /**
     * Tab titles, in the same order as the fragments added in initTabAndViewPage: SMS-code login
     * first, password login second.
     */
    private val mTabList = listOf("免密登录", "密码登录")
    /**
     * Filled once by initTabAndViewPage. Code elsewhere casts index 0 to LoginBySmsFragment and
     * index 1 to LoginByPasswdFragment, so that order must be kept.
     */
    private val mFragmentList: MutableList<Fragment> by lazy {
        mutableListOf<Fragment>()
    }

    /**
     * A single listener instance, reused for every WeChat authorization request.
     */
    private val umAuthListener = UmAuthCallback()

    override fun setLayoutId(): Int {
        return R.layout.activity_login
    }

    /**
     * Runs the setup steps in order. The pager and its fragments must exist before addListener,
     * whose page listener reads mFragmentList, and EventBus registration comes last.
     */
    override fun onInitView() {
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        // If AppManageHelper still tracks a WelcomeActivity, it is finished here.
        val welcomeActivity = AppManageHelper.findActivity(WelcomeActivity::class.java)
        if (welcomeActivity != null) {
            AppManageHelper.finishActivity(WelcomeActivity::class.java)
        }
        jumpMain = intent.getBooleanExtra(LoginActivity.JUMP_MAIN_KEY, false)
        initTitle()
        initTabAndViewPage()
        initRememberStatus()
        addListener()
        initThirdPartyLogin()
        initUMShareConfig()
        // The update check runs only when this screen was opened with jumpMain set.
        if (jumpMain) {
            UpdateUtil.checkUpdate()
        }

        // Non-sticky events posted before this registration are not delivered to this activity.
        // onDestroy undoes the registration.
        EventBus.getDefault().register(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.UPDATE_APP -> showUpdateDialog()
            EventCode.KILL_APP -> {
                AppManageHelper.finishAllActivity()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            EventCode.TO_APP_MARKET -> launchAppMarketDetail(msg.data as String)
            EventCode.REQUEST_PACKAGE_INSTALL -> toInstallPermissionSetting()
            else -> {}
        }
    }

    /**
     * 响应 登录点击事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun loginEvent(msg: LoginMessageEvent) {
        // Only LOGIN_BUTTON events carry the fragment input map, whose data is cast unchecked to a
        // string map. The button state is recomputed with the same rule the privacy checkbox
        // handlers use.
        if (msg.code == EventCode.LOGIN_BUTTON) {
            mParamsMap = msg.data as HashMap<String, String>
            isInfoInputOk = msg.isEnable
            findViewById<FrameLayout>(R.id.buttonLogin).setEnabled(isInfoInputOk && findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked)
        }
    }

    /**
     * Handles results from the Umeng authorization flow, the unknown-sources settings screen and
     * the app market.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarding the result lets the Umeng library finish the WeChat authorization and call
        // umAuthListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        // Any returning result closes the loading dialog, whatever the request code.
        dismissLoadingDialog()
        // The APK install is retried only when the user comes back from the unknown-sources
        // settings with RESULT_OK.
        if (resultCode == Activity.RESULT_OK && requestCode == INSTALL_PERMISS_CODE) {
            UpdateUtil.installApk(this)
        }
        // Coming back from the market triggers another update check, whatever the result.
        if (requestCode == TO_APP_MARKET_CODE)
            UpdateUtil.checkUpdate()
    }

    override fun onDestroy() {
        // Unregistering before super.onDestroy pairs with the register call at the end of
        // onInitView, so no further events reach this activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    /**
     * The menu key is swallowed, and back never navigates. The first back press shows a hint and
     * stores the time in the shared Constants.DOUBLE_CLICK_TIME, and a second press within 2000 ms
     * kills the process. Example: with 5000 stored, a press at 10000 gives a gap of 5000, which is
     * over 2000, so a toast shows and 10000 is stored. A later press at 11500 gives a gap of 1500,
     * so the process ends.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_MENU) {
            return true
        } else if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (System.currentTimeMillis() - Constants.DOUBLE_CLICK_TIME > 2000) {
                showToast(resources.getString(R.string.exit_app))
                Constants.DOUBLE_CLICK_TIME = System.currentTimeMillis()
            } else {
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Wires every click and page listener. The page listener reads mFragmentList, so
     * initTabAndViewPage must already have run.
     */
    private fun addListener() {
        // 填好账号、密码（或手机号、验证码）并勾选隐私政策之前不可用（FrameLayout 不认布局里的 android:enabled）
        findViewById<FrameLayout>(R.id.buttonLogin).isEnabled = false
        findViewById<WrapContentHeightViewPager>(R.id.viewPagerLogin).addOnPageChangeListener(object :
            PageGridView.OnPageChangeListener, ViewPager.OnPageChangeListener {
            // On every page switch the button is disabled first, the other page's secret field is
            // cleared, and the mobile number is carried across. The button is re-enabled only if
            // the target page already holds enough input and the privacy box is checked.
            // requireView on both fragments needs their views to exist; with two pages and
            // offscreenPageLimit 1, both stay alive once created.
            override fun onPageSelected(position: Int) {
                findViewById<FrameLayout>(R.id.buttonLogin).isEnabled = false
                val smsFragment = mFragmentList[0] as LoginBySmsFragment
                val pwdFragment = mFragmentList[1] as LoginByPasswdFragment
                mPagePosition = position
                // SMS page: the remember-password row is hidden, so saveLoginUserNameSp skips its
                // remember step, and the password field found in the window is emptied.
                if (position == 0) {
                    findViewById<LinearLayout>(R.id.rememberPwdView).visibility = View.INVISIBLE
                    findViewById<EditText>(R.id.editTextPasswd).setText("")
                    // 把密码登录页的手机号带到免密登录页
                    val pwdMobile =
                        pwdFragment.requireView().findViewById<EditText>(R.id.editTextMobile).text.toString()
                    // Only a number that passes StringUtil.isMobile is copied to the SMS page;
                    // otherwise the SMS phone field is blanked. Example: a password-page account
                    // name that is not a phone number leaves the SMS field empty.
                    if (StringUtil.isMobile(pwdMobile)) {
                        smsFragment.setPhoneDefaultValue(pwdMobile)
                    } else {
                        smsFragment.setPhoneDefaultValue("")
                    }
                    val smsMobileView = smsFragment.requireView().findViewById<EditText>(R.id.editTextMobileSms)
                    val smsMobile = smsMobileView.text.toString()
                    val validateCode =
                        smsFragment.requireView().findViewById<EditText>(R.id.editTextValidateCode).text.toString()
                    // Unlike the checkbox handlers, this re-enable reads the two SMS fields
                    // directly instead of isInfoInputOk.
                    if (!StringUtil.isEmpty(smsMobile) && !StringUtil.isEmpty(validateCode)) {
                        findViewById<FrameLayout>(R.id.buttonLogin).isEnabled = findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked
                    }
                    // Moves the cursor to the end of the number and clears focus, and the field's
                    // clear icon is hidden below.
                    smsMobileView.setSelection(smsMobile.length)
                    smsMobileView.clearFocus()
                    smsFragment.requireView().findViewById<FrameLayout>(R.id.imgSmsMobileClear).visibility = View.GONE
                } else {
                    // Password page: the remember-password row is shown and the SMS code field is
                    // emptied.
                    findViewById<LinearLayout>(R.id.rememberPwdView).visibility = View.VISIBLE
                    findViewById<EditText>(R.id.editTextValidateCode).setText("")
                    // 把免密登录页的手机号带到密码登录页，并回填记住的密码
                    val smsMobile =
                        smsFragment.requireView().findViewById<EditText>(R.id.editTextMobileSms).text.toString()
                    // In this direction any non-empty SMS number is copied, without the
                    // mobile-format check used the other way.
                    if (!StringUtil.isEmpty(smsMobile)) {
                        pwdFragment.setPhoneDefaultValue(smsMobile)
                    }
                    // saveLoginUserNameSp stores the remembered password Base64-encoded, and it is
                    // decoded here. It is filled in only when the password page has an account and
                    // a saved password exists.
                    val pwd = SharedPreXML(BaseApplication.app).getString(Constants.USER_HISTORY_PWD, "")
                    val pwdMobileView = pwdFragment.requireView().findViewById<EditText>(R.id.editTextMobile)
                    val pwdMobile = pwdMobileView.text.toString()
                    if (!StringUtil.isEmpty(pwdMobile) && !StringUtil.isEmpty(pwd)) {
                        pwdFragment.setPwdValue(Base64Util.decode(pwd))
                        findViewById<FrameLayout>(R.id.buttonLogin).isEnabled = findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked
                    }
                    pwdMobileView.setSelection(pwdMobile.length)
                    pwdMobileView.clearFocus()
                    pwdFragment.requireView().findViewById<FrameLayout>(R.id.imgPwdMobileClear).visibility = View.GONE
                }
            }

            fun onPageChanged(index: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }
        })
        // Toggles the remember-password choice. saveLoginUserNameSp reads the selected state after
        // a successful login, and initRememberStatus restores it at start.
        findViewById<LinearLayout>(R.id.rememberPwdView).setOnClickListener {
            val selected = findViewById<LinearLayout>(R.id.rememberPwdView).isSelected
            findViewById<LinearLayout>(R.id.rememberPwdView).isSelected = !selected
        }
        // By the time this click listener runs, the CheckBox has already toggled itself, so
        // isChecked is the new state.
        findViewById<CheckBox>(R.id.checkPrivacyPolicy).setOnClickListener {
            findViewById<FrameLayout>(R.id.buttonLogin).isEnabled =
                findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked && isInfoInputOk
        }
        // The surrounding row and the label text have no check behaviour of their own. They flip
        // the CheckBox by hand and then apply the same enable rule.
        findViewById<RelativeLayout>(R.id.checkPrivacyPolicyFl).setOnClickListener {
            val checked = findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked
            findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked = !checked
            findViewById<FrameLayout>(R.id.buttonLogin).isEnabled =
                findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked && isInfoInputOk
        }
        findViewById<TextView>(R.id.checkPrivacyPolicyTv).setOnClickListener {
            val checked = findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked
            findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked = !checked
            findViewById<FrameLayout>(R.id.buttonLogin).isEnabled =
                findViewById<CheckBox>(R.id.checkPrivacyPolicy).isChecked && isInfoInputOk
        }
        // Validation runs before any request, and each failed check shows a toast and stops.
        // Example: on the SMS page, a 10-digit username fails the length test, and a 5-character
        // code fails the six-digit check.
        findViewById<FrameLayout>(R.id.buttonLogin).setOnClickListener(object : ThrottleClickListener() {
            override fun onSingleClick() {
                // No input event has arrived yet, so there is nothing to send.
                if (!this@LoginActivity::mParamsMap.isInitialized) {
                    return
                }
                // An empty map means the fragment reported no input, so the button is turned off
                // again.
                if (mParamsMap.isEmpty()) {
                    findViewById<FrameLayout>(R.id.buttonLogin).isEnabled = false
                    return
                }
                // 1: 密码登录, 2: 免密登录
                val loginType = if (mPagePosition != 1) 2 else 1
                val username = mParamsMap["username"]
                if (loginType == 1) {
                    if (StringUtil.isEmpty(username)) {
                        ToastUtil.toastWithOutIcon(applicationContext, "请输入账号")
                        return
                    }
                    val password = mParamsMap["password"]
                    if (password == null || StringUtil.isEmpty(password)) {
                        ToastUtil.toastWithOutIcon(applicationContext, "请输入密码")
                        return
                    }
                } else if (loginType == 2) {
                    // The SMS path requires at least 11 characters and a StringUtil.isMobile
                    // match. The null test here also backs the username!! used later.
                    if (username == null || username.length < 11 || !StringUtil.isMobile(username)) {
                        ToastUtil.toastWithOutIcon(applicationContext, "手机号格式不正确")
                        return
                    }
                    val codeValue = mParamsMap["codeValue"]
                    if (StringUtil.isEmpty(codeValue)) {
                        ToastUtil.toastWithOutIcon(applicationContext, "请输入6位验证码")
                        return
                    }
                    if (codeValue!!.length < 6) {
                        ToastUtil.toastWithOutIcon(applicationContext, "请输入6位验证码")
                        return
                    }
                }
                // The log gets a copy of the map with the password and code removed. Removing them
                // from mParamsMap itself would also strip them from the request sent afterwards.
                LogUtils.i("登录参数:", HashMap(mParamsMap).apply {
                    remove("password")
                    remove("codeValue")
                })
                // SMS login sends only the code and the mobile number, while password login posts
                // the whole of mParamsMap.
                if (loginType == 2) {
                    loginBySms(mParamsMap["codeValue"]!!, mParamsMap["username"]!!)
                    return
                }
                loginByPwd()
            }

            override fun onRapidClick() {
            }
        })
        findViewById<TextView>(R.id.textRight).setOnClickListener(RightTextClickListener)
        findViewById<TextView>(R.id.textForgetPwd).setOnClickListener(ForgetPwdClickListener)
        findViewById<TextView>(R.id.textServiceAgreement).setOnClickListener(ServiceAgreementClickListener)
        findViewById<TextView>(R.id.textPrivacyPolicy).setOnClickListener(PrivacyPolicyClickListener)
    }

    /**
     * Records the last used account under two cache keys. Only while the remember row is visible,
     * it also saves or clears the remembered password. The mobile entry wins over username: a map
     * holding both stores the mobile value, and a map with neither stores an empty string.
     */
    private fun saveLoginUserNameSp(map: HashMap<String, String>?) {
        if (map != null) {
            var latestUsername = ""
            if (!StringUtil.isEmpty(map["mobile"])) {
                latestUsername = map["mobile"]!!
            } else if (!StringUtil.isEmpty(map["username"])) {
                latestUsername = map["username"]!!
            }
            RxAnsyUtil.saveCacheData(value = latestUsername, key = Constants.USER_HISTORY)
            RxAnsyUtil.saveCacheData(value = latestUsername, key = Constants.USER_HISTORY_BY_MOBILE)

            // onPageSelected shows this row only for the password page. SMS logins made while it
            // is hidden leave the remembered password and its flag untouched.
            if (findViewById<LinearLayout>(R.id.rememberPwdView).visibility == View.VISIBLE) {
                if (findViewById<LinearLayout>(R.id.rememberPwdView).isSelected) {
                    // The password is saved Base64-encoded under USER_HISTORY_PWD, the key the
                    // page listener reads back. Unticking stores an empty string, so nothing is
                    // refilled later.
                    val encodePwd = Base64Util.encode(map["password"]!!)
                    SharedPreXML(BaseApplication.app).setBoolean(Constants.USER_REMEMBER_PWD, true)
                    RxAnsyUtil.saveCacheData(value = encodePwd, key = Constants.USER_HISTORY_PWD)
                } else {
                    SharedPreXML(BaseApplication.app).setBoolean(Constants.USER_REMEMBER_PWD, false)
                    RxAnsyUtil.saveCacheData(value = "", key = Constants.USER_HISTORY_PWD)
                }
            }
        }
    }

    /**
     * First step of WeChat login: sends the union id, nickname and avatar for the given source. If
     * the reply's loginFlag is true, getThirdLoginUserInfo is chained with the returned token, and
     * the loading dialog stays open until that request ends. If it is false, BindPhoneActivity
     * opens with the profile and jumpMain. If the flag is missing, the dialog just closes.
     */
    private fun thirdLoginCB(
        source: String, unionId: String, userName: String,
        headPicUrl: String
    ) {
        showLoadingDialog()
        val paramsMap = HashMap<String, String>()
        paramsMap["avatar"] = headPicUrl
        paramsMap["nickname"] = userName
        paramsMap["thirdUserUuid"] = unionId
        val paramsString = Gson().toJson(paramsMap)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsString)
        NetworkUtil.getApi().thirdLogin(source, body).subscribeOn(
            Schedulers.io()
        ).observeOn(AndroidSchedulers.mainThread()).mySubscribe({
            // The result is turned into JSON and reparsed so that loginFlag and token can be read
            // by key.
            val jsonObject = JsonData.create(Gson().toJson(it.result))
            var loginFlag = false
            if (jsonObject.has("loginFlag")) {
                loginFlag = jsonObject.optBoolean("loginFlag")
                if (loginFlag) {
                    val token = jsonObject.optString("token")
                    getThirdLoginUserInfo(token, source)
                    return@mySubscribe
                }
                // 未绑定手机号，跳转绑定页面
                dismissLoadingDialog()
                val intent = Intent()
                val bundle = Bundle()
                bundle.putString("unionId", unionId)
                bundle.putString("userName", userName)
                bundle.putString("headPicUrl", headPicUrl)
                bundle.putBoolean(LoginActivity.JUMP_MAIN_KEY, jumpMain)
                intent.putExtra("userInfoBundle", bundle)
                toActivity(BindPhoneActivity::class.java, intent)
            } else {
                dismissLoadingDialog()
            }
        }, {
            dismissLoadingDialog()
            // Network or server errors close the dialog and show the error message as it is.
            ToastUtil.toastWithOutIcon(this, it.message)
        })
    }

    /**
     * 网络请求
     */
    private fun loginByPwd() {
        // Posts mParamsMap as JSON. A success needs code 200 and a non-empty token; a 200 reply
        // with no token only closes the dialog. When a post name is present, it is copied into
        // userInfo before saving, and the departments are saved alongside.
        showLoadingDialog()
        val paramsString = Gson().toJson(mParamsMap)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsString)
        NetworkUtil.getApi().postLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                if (it.code == 200) {
                    val token = it.result?.token ?: ""
                    if (!StringUtil.isEmpty(token)) {
                        // The token is stored together with the username taken from mParamsMap.
                        LoginUtil.saveToken(this, token, mParamsMap["username"]!!)
                        val postName = it.result?.postName
                        val userInfo = it.result?.userInfo
                        if (userInfo != null && !StringUtil.isEmpty(postName)) {
                            userInfo.postName = postName
                        }
                        LoginUtil.saveUserInfo(user = userInfo)

                        // 保存 userDepart
                        val departs = it.result?.departs
                        LoginUtil.saveUserDepartInfo(departs = departs)

                        saveLoginUserNameSp(mParamsMap)
                        EventBus.getDefault().post(
                            MessageEvent(
                                EventCode.LOGIN_SUCCESS,
                                "登录成功",
                                null
                            )
                        )
                        ToastUtil.toastWithOutIcon(this, "登录成功")
                        // RESULT_OK tells a caller that started this screen for a result that
                        // login succeeded. With jumpMain set, MainActivity is opened instead of
                        // finishing.
                        setResult(Activity.RESULT_OK)
                        if (jumpMain) {
                            toActivity(MainActivity::class.java)
                        } else {
                            finish()
                        }

                    }
                } else {
                    ToastUtil.toastWithOutIcon(this, "登录失败")
                }
            }, {
                // Error text is matched by substring in order, and the first match wins. Known
                // account states get a dialog, and anything else is shown as a toast.
                dismissLoadingDialog()
                if (it.message.orEmpty().contains("密码错误")) {
                    ToastUtil.toastWithOutIcon(this, "密码错误")
                } else if (it.message.orEmpty().contains("该用户不存在")) {
                    showAccountHintDialog(
                        "账户不存在",
                        "抱歉，尚未开通账户，请联系管理员开通~"
                    )
                } else if (it.message.orEmpty().contains("该用户已注销")) {
                    showAccountHintDialog(
                        "账户已注销",
                        "抱歉，您的账户已注销，请联系管理员处理后再登录~"
                    )
                } else if (it.message.orEmpty().contains("该用户已冻结")) {
                    showAccountHintDialog(
                        "账户被冻结",
                        "抱歉，您的账户已被冻结，请联系管理员处理后再登录~"
                    )
                } else {
                    ToastUtil.toastWithOutIcon(this, it.message)
                }
            })
    }

    /**
     * Shows a non-cancelable dialog. Its confirm button closes the dialog and opens the
     * unknown-sources settings, and the install resumes in onActivityResult.
     */
    private fun toInstallPermissionSetting(){
        val dialog = BaseFragDialog.createBuilder()
            .setLayoutId(R.layout.dialog_install_permission)
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .build()
        dialog.setText(R.id.permission_content_title,"安装权限")
            .setText(R.id.permission_content_tv,"需要同意允许此来源安装，请去设置页面中设置")
            .setClickListener(R.id.permission_confirm,{baseFragDialog, view ->
                baseFragDialog.dismiss()
                toInstallPermissionSettingIntent()
            })
        dialog.show(supportFragmentManager, "permission_request")
    }

    /**
     * Second step of WeChat login: exchanges the token from thirdLoginCB for user data. It closes
     * the loading dialog that thirdLoginCB left open. The token is saved without a username, and
     * the last-account cache is not updated.
     */
    private fun getThirdLoginUserInfo(tokenStr: String, source: String) {
        NetworkUtil.getApi().thirdTokenLogin(
            tokenStr,
            source
        ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                if (it.code == 200) {
                    val token = it.result?.token ?: ""
                    if (!StringUtil.isEmpty(token)) {
                        LoginUtil.saveToken(this, token)
                        val postName = it.result?.postName
                        val userInfo = it.result?.userInfo
                        if (userInfo != null && !StringUtil.isEmpty(postName)) {
                            userInfo.postName = postName
                        }
                        LoginUtil.saveUserInfo(user = userInfo)

                        // 保存 userDepart
                        val departs = it.result?.departs
                        LoginUtil.saveUserDepartInfo(departs = departs)
                        EventBus.getDefault().post(
                            MessageEvent(
                                EventCode.LOGIN_SUCCESS,
                                "登录成功",
                                null
                            )
                        )
                        ToastUtil.toastWithOutIcon(this, "登录成功")
                        setResult(Activity.RESULT_OK)
                        if (jumpMain) {
                            toActivity(MainActivity::class.java)
                        } else {
                            finish()
                        }
                    }
                } else {
                    ToastUtil.toastWithOutIcon(this, "登录失败")
                }
            }, {
                dismissLoadingDialog()
                if (it.message.orEmpty().contains("验证码错误")) {
                    ToastUtil.toastWithOutIcon(this, "验证码错误")
                } else if (it.message.orEmpty().contains("该用户不存在")) {
                    showAccountHintDialog(
                        "账户不存在",
                        "抱歉，尚未开通账户，请联系管理员开通~"
                    )
                } else if (it.message.orEmpty().contains("该用户已注销")) {
                    showAccountHintDialog(
                        "账户已注销",
                        "抱歉，您的账户已注销，请联系管理员处理后再登录~"
                    )
                } else if (it.message.orEmpty().contains("该用户已冻结")) {
                    showAccountHintDialog(
                        "账户被冻结",
                        "抱歉，您的账户已被冻结，请联系管理员处理后再登录~"
                    )
                } else {
                    ToastUtil.toastWithOutIcon(this, it.message)
                }
            })
    }

    /**
     * Sends the code as captcha and the number as mobile. On success the last-account cache is
     * written from mParamsMap, as in the password path. A wrong-code error also resets the code
     * input on the SMS page when the fragment list is filled.
     */
    private fun loginBySms(codeValue: String = "", mobile: String = "") {
        showLoadingDialog()
        val paramsMap = HashMap<String, String>()
        paramsMap["captcha"] = codeValue
        paramsMap["mobile"] = mobile
        val paramsString = Gson().toJson(paramsMap)
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), paramsString)
        NetworkUtil.getApi().postSmsLogin(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                if (it.code == 200) {
                    val token = it.result?.token ?: ""
                    if (!StringUtil.isEmpty(token)) {
                        LoginUtil.saveToken(this, token, mobile)
                        val postName = it.result?.postName
                        val userInfo = it.result?.userInfo
                        if (userInfo != null && !StringUtil.isEmpty(postName)) {
                            userInfo.postName = postName
                        }
                        LoginUtil.saveUserInfo(user = userInfo)

                        // 保存 userDepart
                        val departs = it.result?.departs
                        LoginUtil.saveUserDepartInfo(departs = departs)

                        saveLoginUserNameSp(mParamsMap)
                        EventBus.getDefault().post(
                            MessageEvent(
                                EventCode.LOGIN_SUCCESS,
                                "登录成功",
                                null
                            )
                        )
                        ToastUtil.toastSuccess(this, "登录成功")
                        setResult(Activity.RESULT_OK)
                        if (jumpMain) {
                            toActivity(MainActivity::class.java)
                        } else {
                            finish()
                        }

                    }
                } else {
                    ToastUtil.toastFail(this, "登录失败")
                }
            }, {
                dismissLoadingDialog()
                if (it.message.orEmpty().contains("验证码错误")) {
                    ToastUtil.toastWithOutIcon(this, "验证码错误")
                    if (mFragmentList.isNotEmpty()) {
                        (mFragmentList[0] as LoginBySmsFragment).resetValidateCode()
                    }
                } else if (it.message.orEmpty().contains("该用户不存在")) {
                    showAccountHintDialog(
                        "账户不存在",
                        "抱歉，尚未开通账户，请联系管理员开通~"
                    )
                } else if (it.message.orEmpty().contains("该用户已注销")) {
                    showAccountHintDialog(
                        "账户已注销",
                        "抱歉，您的账户已注销，请联系管理员处理后再登录~"
                    )
                } else if (it.message.orEmpty().contains("该用户已冻结")) {
                    showAccountHintDialog(
                        "账户被冻结",
                        "抱歉，您的账户已被冻结，请联系管理员处理后再登录~"
                    )
                } else {
                    ToastUtil.toastWithOutIcon(this, it.message)
                }
            })
    }

    object PrivacyPolicyClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }

    object ForgetPwdClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }

    object ServiceAgreementClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }

    /**
     * Shows the update dialog when UpdateUtil holds APK info. For a forced update (forceUpdate 1),
     * it also caches the APK's version code unless the cache already holds the same value.
     */
    private fun showUpdateDialog() {
        if (UpdateUtil.mApkInfo != null) {
            UpdateUtil.showUpdateDialog(this)
        }
        if (UpdateUtil.mApkInfo?.forceUpdate == 1) {
            RxAnsyUtil.getCacheData(Constants.UPDATE_VERSION_CODE_XML, object : RxAnsyUtil.Companion.IRxNext {
                override fun doNext(obj: Any) {
                    // The cached value is compared as text with the version code. Example: a
                    // cached 12 against version 13 stores 13.
                    val versionCode: String? = obj as String
                    if (versionCode != UpdateUtil.mApkInfo!!.versionCode.toString()) {
                        RxAnsyUtil.saveCacheData(
                            value = UpdateUtil.mApkInfo!!.versionCode.toString(),
                            key = Constants.UPDATE_VERSION_CODE_XML
                        )
                    }
                }
            })
        }
    }

    /**
     * Request code for the unknown-sources settings screen. It must differ from
     * TO_APP_MARKET_CODE, because onActivityResult tells the two apart only by code.
     */
    private val INSTALL_PERMISS_CODE = 4400
    private fun toInstallPermissionSettingIntent() {
        // Below API 26 nothing is started, so onActivityResult never sees this request code.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 注意这个是8.0新API
            val packageURI = Uri.parse("package:$packageName")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            startActivityForResult(intent, INSTALL_PERMISS_CODE)
        }
    }

    /**
     * Account-state dialog shared by all three login paths. Its button only dismisses it.
     */
    private fun showAccountHintDialog(title: String, content: String) {
        BaseFragDialog.createBuilder()
            .setLayoutId(R.layout.dialog_account_hint)
            .setGravity(Gravity.CENTER)
            .build().apply {
                setText(R.id.tv_account_hint_title, title)
                setText(R.id.tv_account_hint_content, content)
                setClickListener(R.id.tv_account_hint_btn, DismissDialogClickListener)
            }.show(supportFragmentManager, "dialog_account_hint")
    }

    /**
     * Opens this app's market page, pinned to marketPkg when that is non-empty; an empty value
     * lets the system pick a handler. Failures, such as no matching app, are caught and only
     * printed.
     */
    private fun launchAppMarketDetail(marketPkg: String) {
        try {
            var uri: Uri = Uri.parse("market://details?id=${packageName}")
            var intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            if (marketPkg.isNotEmpty()) {
                intent.setPackage(marketPkg)
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityForResult(intent, TO_APP_MARKET_CODE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Request code for the market page. Its result triggers a fresh update check in
     * onActivityResult.
     */
    private val TO_APP_MARKET_CODE = 4401

    /**
     * Clears the toolbar title, sets the toolbar as the action bar and applies immersionBar with
     * dark status-bar text.
     */
    private fun initTitle() {
        findViewById<Toolbar>(R.id.toolbar).setTitle("")
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(findViewById(R.id.toolbar))
        immersionBar.titleBar(findViewById(R.id.toolbar)).keyboardEnable(true)
            .statusBarDarkFont(true, 0.2f)
            .init()
    }

    object RightTextClickListener : View.OnClickListener {
        override fun onClick(v: View?) {

        }

    }

    /**
     * Restores the remember-password row's selected state from the stored flag, which counts as
     * false when unset.
     */
    private fun initRememberStatus() {
        val rememberStatus =
            SharedPreXML(BaseApplication.app).getBoolean(Constants.USER_REMEMBER_PWD, false)
        if (rememberStatus) {
            findViewById<LinearLayout>(R.id.rememberPwdView).isSelected = (true)
        } else {
            findViewById<LinearLayout>(R.id.rememberPwdView).isSelected = (false)
        }
    }

    /**
     * The WeChat button asks Umeng for platform info. The outcome reaches umAuthListener once
     * onActivityResult forwards the result.
     */
    private fun initThirdPartyLogin() {
        findViewById<LinearLayout>(R.id.btnloginByWechat).setOnClickListener {
            val shareAPI = UMShareAPI.get(this)
            shareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, umAuthListener)
        }
    }

    /**
     * Asks the library to authorize whenever user info is fetched. Any exception from this
     * configuration is ignored, leaving the library's defaults.
     */
    private fun initUMShareConfig() {
        try {
            val shareConfig = UMShareConfig()
            shareConfig.isNeedAuthOnGetUserInfo(true)
            UMShareAPI.get(this).setShareConfig(shareConfig)
        } catch (e: Exception) {
        }
    }

    /**
     * The adapter pairs mTabList with mFragmentList by index. With two pages, an offscreen limit
     * of 1 keeps both fragment views alive, which the page listener needs for requireView.
     */
    private fun initTabAndViewPage() {
        mFragmentList.add(LoginBySmsFragment())
        mFragmentList.add(LoginByPasswdFragment())
        findViewById<WrapContentHeightViewPager>(R.id.viewPagerLogin).adapter =
            BaseViewPagerAdapter(supportFragmentManager, mTabList, mFragmentList)
        findViewById<WrapContentHeightViewPager>(R.id.viewPagerLogin).offscreenPageLimit = 1
        findViewById<SlidingTabLayout>(R.id.tabLayoutLogin).setViewPager(findViewById<WrapContentHeightViewPager>(R.id.viewPagerLogin))
    }

    /**
     * Shared stateless listener that just closes the dialog it belongs to.
     */
    object DismissDialogClickListener : BaseFragDialog.OnDialogClickListener {
        override fun onClick(baseFragDialog: BaseFragDialog, v: View?) {
            baseFragDialog.dismiss()
        }
    }

    /**
     * Receives the Umeng authorization result. It is an inner class so it can call the activity's
     * thirdLoginCB and use applicationContext.
     */
    inner class UmAuthCallback : UMAuthListener {
        override fun onComplete(platform: SHARE_MEDIA, action: Int, data: MutableMap<String, String>) {
            when (platform) {
                // Only WeChat is handled. Missing profile keys become empty strings and are passed
                // to thirdLoginCB as such.
                SHARE_MEDIA.WEIXIN -> {
                    LogUtils.d("weixin", "data.keys:${data.keys}")
                    val unionId = data["unionid"] ?: ""
                    val accessToken = data["accessToken"]
                    val userName = data["name"] ?: ""
                    val headPicUrl = data["iconurl"] ?: ""

                    thirdLoginCB(
                        source = "wechat_open",
                        unionId = unionId,
                        userName = userName,
                        headPicUrl = headPicUrl
                    )
                }
                else -> {}
            }


        }

        /**
         * Cancelling only shows a hint, passing 3000 as the duration argument, and the user stays
         * on this screen.
         */
        override fun onCancel(platform: SHARE_MEDIA, action: Int) {
            ToastUtil.toastWithOutIcon(applicationContext, "授权取消，可使用其他方式登录", 3000)
        }

        override fun onStart(platform: SHARE_MEDIA) {

        }

        /**
         * An empty message gives a generic hint. Otherwise only the text after the five-character
         * marker 错误信息： is shown; example: "abc错误信息：denied" shows "denied". A message without the
         * marker shows an unknown-error hint.
         */
        override fun onError(platform: SHARE_MEDIA, action: Int, t: Throwable) {
            var errMsg = t.message.orEmpty()
            if (StringUtil.isEmpty(errMsg)) {
                ToastUtil.toastWithOutIcon(applicationContext, "授权失败，可使用其他方式登录", 3000)
            } else {
                if (errMsg.indexOf("错误信息：") > -1) {
                    var eMsg = errMsg.substring(errMsg.indexOf("错误信息：") + 5)
                    ToastUtil.toastWithOutIcon(applicationContext, eMsg, 3000)
                } else {
                    ToastUtil.toastWithOutIcon(applicationContext, "未知错误", 3000)
                }
            }
        }

    }


}
