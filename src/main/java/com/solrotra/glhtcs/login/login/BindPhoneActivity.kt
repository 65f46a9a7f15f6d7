/*
 * Binds a phone number to a third-party login account using an SMS code, then logs the user in.
 * onInitView reads the unionId, name, avatar and jump_main flag from "userInfoBundle". The code
 * button validates the number and requests an SMS. The bind button validates the number and code,
 * then bindPhone posts them as JSON. A 200 response with a token saves the login state, announces
 * LOGIN_SUCCESS and navigates away.
 */
package com.solrotra.glhtcs.login.login

import android.app.Activity
import app.ui.util.toActivity
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.util.ToastUtil
import com.solrotra.commonlibrary.widget.TimeButton
import com.solrotra.glhtcs.AppBaseActivity
import com.solrotra.glhtcs.MainActivity
import com.solrotra.glhtcs.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_bind_phone.*
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import routing.ext.mySubscribe

/**
 * 绑定手机号：微信登录的账号还没有手机号时，用短信验证码绑定已开通账户的手机号，绑定成功即登录
 * （intent 的 "userInfoBundle"：unionId、userName、headPicUrl、jump_main）
 */
class BindPhoneActivity : AppBaseActivity() {

    /**
     * Sent as thirdUserUuid; it is an empty string when the bundle or key is missing.
     */
    private var unionId = ""
    /**
     * Decides where bindPhone goes after success: MainActivity when true, otherwise it closes the
     * login pages.
     */
    private var jumpMain = false

    override fun setLayoutId(): Int {
        return R.layout.activity_bind_phone
    }

    override fun onInitView() {
        val bundle = intent.getBundleExtra("userInfoBundle")
        unionId = bundle?.getString("unionId") ?: ""
        jumpMain = bundle?.getBoolean(LoginActivity.JUMP_MAIN_KEY, false) ?: false
        initTitle()
        textBindUserName.text = bundle?.getString("userName") ?: ""
        // The error image is used when the avatar cannot be loaded.
        Glide.with(this)
            .load(bundle?.getString("headPicUrl"))
            .error(R.mipmap.ico_me_nologin)
            .into(imgBindHeadIcon)
        addListener()
    }

    private fun initTitle() {
        toolbar.title = ""
        textCenterTitle.text = "绑定手机号"
        toolbar.setNavigationIcon(R.mipmap.ico_freeback)
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { finish() }
        immersionBar.titleBar(toolbar).keyboardEnable(true).statusBarDarkFont(true, 0.2f).init()
    }

    private fun addListener() {
        buttonBindValidateCode.setOnItemClickListener(object : TimeButton.OnItemClickListener {
            override fun onClick() {
                // Spaces are stripped so numbers typed in groups, such as "138 0000 0000", are
                // checked as plain digits.
                val mobile = editTextBindMobile.text.toString().replace(" ", "")
                if (StringUtil.isEmpty(mobile)) {
                    // Each rejection calls setAble(false) and returns before any request is made;
                    // valid input calls setAble(true) first.
                    buttonBindValidateCode.setAble(false)
                    ToastUtil.toastWithOutIcon(this@BindPhoneActivity, "请输入手机号码")
                    return
                }
                if (!StringUtil.isMobile(mobile)) {
                    buttonBindValidateCode.setAble(false)
                    ToastUtil.toastWithOutIcon(this@BindPhoneActivity, "手机号格式不正确")
                    return
                }
                buttonBindValidateCode.setAble(true)
                val map = HashMap<String, String>()
                map["mobile"] = mobile
                NetworkUtil.getApi().getValidateCode(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).mySubscribe(
                        onSuccess = {
                            ToastUtil.toastWithOutIcon(this@BindPhoneActivity, "发送成功")
                        }, onFailures = {
                            ToastUtil.toastWithOutIcon(this@BindPhoneActivity, it.message)
                            buttonBindValidateCode.reset()
                        }
                    )
            }
        })
        buttonBind.setOnClickListener {
            val mobile = editTextBindMobile.text.toString().replace(" ", "")
            val codeValue = editTextBindCode.text.toString().trim()
            // Checks run in order: number format first, then code length. A code shorter than 6
            // characters is rejected, while a longer one is passed on unchanged.
            if (!StringUtil.isMobile(mobile)) {
                ToastUtil.toastWithOutIcon(this, "手机号格式不正确")
            } else if (codeValue.length < 6) {
                ToastUtil.toastWithOutIcon(this, "请输入6位验证码")
            } else {
                bindPhone(mobile, codeValue)
            }
        }
    }

    /**
     * 绑定成功后与 LoginActivity 登录成功相同：保存 token、用户、部门和登录账号，通知登录成功，
     * 进入主页或关闭登录页
     */
    private fun bindPhone(mobile: String, codeValue: String) {
        showLoadingDialog()
        val paramsMap = HashMap<String, String>()
        paramsMap["mobile"] = mobile
        paramsMap["captcha"] = codeValue
        paramsMap["thirdUserUuid"] = unionId
        // The body is a JSON object of three strings sent with a UTF-8 JSON content type.
        val body: RequestBody =
            RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(paramsMap))
        NetworkUtil.getApi().bindThirdPhone(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .mySubscribe({
                dismissLoadingDialog()
                // Only code 200 counts as success. Any other code shows a bind failure and leaves
                // the user on this page.
                if (it.code == 200) {
                    val token = it.result?.token ?: ""
                    // A 200 response with an empty token saves nothing and shows nothing; the
                    // dialog is simply dismissed.
                    if (!StringUtil.isEmpty(token)) {
                        LoginUtil.saveToken(this, token, mobile)
                        val postName = it.result?.postName
                        val userInfo = it.result?.userInfo
                        // postName is copied into the user object only when both are present.
                        if (userInfo != null && !StringUtil.isEmpty(postName)) {
                            userInfo.postName = postName
                        }
                        LoginUtil.saveUserInfo(user = userInfo)

                        // 保存 userDepart
                        val departs = it.result?.departs
                        LoginUtil.saveUserDepartInfo(departs = departs)

                        // The mobile number is recorded under both history keys.
                        RxAnsyUtil.saveCacheData(value = mobile, key = Constants.USER_HISTORY)
                        RxAnsyUtil.saveCacheData(value = mobile, key = Constants.USER_HISTORY_BY_MOBILE)
                        EventBus.getDefault().post(MessageEvent(EventCode.LOGIN_SUCCESS, "登录成功", null))
                        ToastUtil.toastSuccess(this, "登录成功")
                        setResult(Activity.RESULT_OK)
                        // When true, MainActivity is opened without finishing this screen.
                        // Otherwise LoginActivity and this screen are both finished, returning to
                        // whatever opened the login.
                        if (jumpMain) {
                            toActivity(MainActivity::class.java)
                        } else {
                            AppManageHelper.finishActivity(LoginActivity::class.java)
                            finish()
                        }
                    }
                } else {
                    ToastUtil.toastFail(this, "绑定失败")
                }
            }, {
                dismissLoadingDialog()
                // A wrong-code error also resets the code button; any other error only shows its
                // message.
                if (it.message.contains("验证码错误")) {
                    ToastUtil.toastWithOutIcon(this, "验证码错误")
                    buttonBindValidateCode.reset()
                } else {
                    ToastUtil.toastWithOutIcon(this, it.message)
                }
            })
    }
}
