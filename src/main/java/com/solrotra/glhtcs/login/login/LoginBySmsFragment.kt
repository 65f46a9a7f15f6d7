/*
 * A fragment for logging in with a mobile number and an SMS code. It watches the two input fields,
 * requests a code from the network for a well-formed number, and after each relevant change posts
 * a LoginMessageEvent with EventCode.LOGIN_BUTTON on the default EventBus. The event carries
 * whether validate() passes and, only when it does, the map from generateParams(); otherwise it
 * carries an empty map. The hasGetCode flag is shared state: it stays false until a code is
 * requested, so validate() cannot pass before that. onInitView attaches the listeners first and
 * then loads a cached mobile number into the field.
 */
package com.solrotra.glhtcs.login.login

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import app.ui.widget.EditTextWatcher
import com.solrotra.commonlibrary.base.BaseInnerFragment
import com.solrotra.commonlibrary.domain.LoginMessageEvent
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.util.ToastUtil
import com.solrotra.commonlibrary.widget.TimeButton
import com.solrotra.glhtcs.R
import network.NetworkUtil
import routing.ext.mySubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_login_sms.*
import java.util.HashMap
import org.greenrobot.eventbus.EventBus

/**
 * 手机号+短信
 **/
class LoginBySmsFragment : BaseInnerFragment() {

    /**
     * Set to true once the code button passes its number checks, just before the request is sent;
     * nothing in this class sets it back to false.
     */
    private var hasGetCode = false

    private fun addListener() {
        // This subclass only toggles the clear icon: hidden when the trimmed number is empty,
        // shown otherwise, so a field holding only spaces hides it.
        val editTextWatcher = object : EditTextWatcher(editTextMobileSms) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                super.onTextChanged(s, start, before, count)
                val fillInNum = editTextMobileSms.text.toString()
                if (StringUtil.isEmpty(fillInNum.trim())) imgSmsMobileClear.visibility =
                    View.GONE
                else {
                    imgSmsMobileClear.visibility = View.VISIBLE
                }
            }
        }
        // Edits to the number field post the login state through this change callback, while the
        // code field below posts from a plain TextWatcher's afterTextChanged, so edits in either
        // field refresh the state.
        editTextWatcher.setChangeListener(object : EditTextWatcher.TextChangeCallback {
            override fun onChanged() {
                val isValidate = validate()
                EventBus.getDefault()
                    .post(LoginMessageEvent(EventCode.LOGIN_BUTTON, isValidate, if (isValidate) generateParams() else HashMap<String, String>()))
            }
        })
        // Setting empty text runs the onTextChanged above, which hides the icon again.
        imgSmsMobileClear.setOnClickListener { editTextMobileSms.setText("") }
        editTextMobileSms.addTextChangedListener(editTextWatcher)
        editTextValidateCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                val isValidate = validate()

                EventBus.getDefault()
                    .post(LoginMessageEvent(EventCode.LOGIN_BUTTON, isValidate, if (isValidate) generateParams() else HashMap<String, String>()))
            }
        })

        // On focus the icon follows whether the untrimmed text is empty, unlike the trimmed check
        // above, so spaces alone show it; losing focus always hides it.
        editTextMobileSms.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val fillInNum = editTextMobileSms.text.toString()
                if (!StringUtil.isEmpty(fillInNum)) imgSmsMobileClear.visibility =
                    View.VISIBLE
                else
                    imgSmsMobileClear.visibility = View.GONE
            } else {
                imgSmsMobileClear.visibility = View.GONE
            }
        }

        buttonValidateCode.setOnItemClickListener(object : TimeButton.OnItemClickListener {
            override fun onClick() {
                // Spaces are stripped before checking, so "138 0013 8000" is checked as
                // "13800138000".
                val mobile = editTextMobileSms.text.toString()
                        .replace(" ", "")

                // An empty or malformed number calls setAble(false), shows a toast and returns
                // without sending a request or touching hasGetCode.
                if (StringUtil.isEmpty(mobile)) {
                    buttonValidateCode.setAble(false)
                    ToastUtil.toastWithOutIcon(requireContext(), "请输入手机号码")
                    return
                }
                if (!StringUtil.isMobile(mobile)) {
                    buttonValidateCode.setAble(false)
                    ToastUtil.toastWithOutIcon(requireContext(), "手机号格式不正确")
                    return
                }
                buttonValidateCode.setAble(true)
                hasGetCode = true
                val map = HashMap<String, String>()
                map["mobile"] = mobile

                // The request runs on the io scheduler, and its callbacks run on the main thread,
                // where the toasts and view updates happen. On success the login state is posted
                // again, since hasGetCode may now let validate() pass. On failure, a message
                // containing the fixed text gets that fixed toast, any other message is shown as
                // is, and the button is reset.
                NetworkUtil.getApi().getValidateCode(map).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).mySubscribe(
                        onSuccess = {
                            ToastUtil.toastWithOutIcon(requireContext(), "发送成功")
                            val isValidate = validate()
                            EventBus.getDefault()
                                .post(
                                    LoginMessageEvent(
                                        EventCode.LOGIN_BUTTON,
                                        isValidate,
                                        if (isValidate) generateParams() else HashMap()
                                    )
                                )
                        }, onFailures = {
                            if (it.message.contains("获取验证码失败")) {
                                ToastUtil.toastWithOutIcon(requireContext(), "获取验证码失败")
                            } else {
                                ToastUtil.toastWithOutIcon(
                                    requireContext(),
                                    it.message
                                )
                            }
                            buttonValidateCode.reset()
                        }
                    )
            }
        })
    }

    /**
     * Passes only when both trimmed fields are non-empty and hasGetCode is true; no format check
     * of the number or code is done here.
     */
    private fun validate(): Boolean {
        val mobile = editTextMobileSms.text.toString()
        if (StringUtil.isEmpty(mobile.trim())) {
            return false
        }
        val code = editTextValidateCode.text.toString()
        if (StringUtil.isEmpty(code.trim())) {
            return false
        }
        return if (!hasGetCode) {
            false
        } else true

    }

    /**
     * The code is trimmed, and the number is trimmed with its inner spaces removed, so " 138 0013
     * 8000 " is stored under username as "13800138000".
     */
    fun generateParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["clientId"] = Constants.CLIENT_ID
        val code = editTextValidateCode.text.toString()
        params["codeValue"] = code.trim()
        val mobile = editTextMobileSms.text.toString().trim().replace(" ", "")
        params["username"] = mobile
        return params
    }

    fun resetValidateCode() {
        // Kotlin synthetic view lookup yields null when the fragment has no view, so the button's
        // text colour is restored and it is reset only when the view is found.
        if (buttonValidateCode != null) {
            buttonValidateCode.setTextColor(requireActivity().resources.getColor(R.color.color_2A8EFF))
            buttonValidateCode.reset()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.fragment_login_sms
    }

    /**
     * 获取历史记录
     */
    private fun getLoginUserNameSp() {
        // The cached history number is put into the field only when it is non-empty and passes
        // isMobile; the cast requires the cached value to be a String.
        RxAnsyUtil.getCacheData(Constants.USER_HISTORY_BY_MOBILE, object : RxAnsyUtil.Companion.IRxNext {
            override fun doNext(obj: Any) {
                val getHistoryMobile = obj as String
                if (!StringUtil.isEmpty(getHistoryMobile)) {
                    if (StringUtil.isMobile(getHistoryMobile)) {
                        setPhoneDefaultValue(getHistoryMobile)
                    }
                }
            }
        })
    }

    override fun onInitView(rootView: View) {
        // Listeners are attached before the prefill, so the prefill's setText goes through the
        // watchers.
        addListener()
        getLoginUserNameSp()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 设置默认手机号
     *
     * @param phone 手机号
     */
    fun setPhoneDefaultValue(phone: String) {
        editTextMobileSms.setText(phone)
        // The cursor moves to the end only for non-empty text; an 11-digit number puts it at index
        // 11.
        if (!StringUtil.isEmpty(phone)) {
            editTextMobileSms.setSelection(phone.length)
        }
    }

}
