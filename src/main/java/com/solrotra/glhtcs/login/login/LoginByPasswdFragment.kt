/*
 * Builds an account-and-password login form from two input fields, a show-password toggle and a
 * clear icon for each field. Each edit that reaches a watcher checks that both fields are filled
 * and posts a LoginMessageEvent on EventBus. The event carries that flag and, only when the flag
 * is true, the username and password map built by generateParams. onInitView attaches every
 * listener before it reads cached values back into the fields. Text set from the cache therefore
 * goes through the same watchers and posts events like typed input.
 */
package com.solrotra.glhtcs.login.login

import android.text.Editable
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import app.config.codec.Base64Util
import app.ui.widget.EditTextWatcher
import com.solrotra.commonlibrary.base.BaseInnerFragment
import com.solrotra.commonlibrary.domain.LoginMessageEvent
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EditTextUtil
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.glhtcs.R
import kotlinx.android.synthetic.main.fragment_login_passwd.*
import org.greenrobot.eventbus.EventBus
import java.util.HashMap

/**
 * Description: 账号密码登录的Fragment
 */
class LoginByPasswdFragment : BaseInnerFragment() {

    /**
     * Assigned only in onInitView from the root view it receives.
     */
    private lateinit var mRootView: View

    /**
     * 设置监听
     */
    private fun addListener() {
        // The onTextChanged override only shows or hides the mobile clear icon as the field
        // becomes empty or non-empty; validation happens in the change callback below.
        val textWatcher = object : EditTextWatcher(editTextMobile) {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (StringUtil.isEmpty(editTextMobile.text.toString())) {
                    imgPwdMobileClear.visibility = View.GONE
                } else {
                    imgPwdMobileClear.visibility = View.VISIBLE
                }
            }
        }
        // When validation fails the map stays empty, so listeners get false and no partial
        // credentials.
        textWatcher.setChangeListener(object : EditTextWatcher.TextChangeCallback {
            override fun onChanged() {
                val validate = validate()
                var map = HashMap<String, String>()
                if (validate) {
                    map = generateParams()
                }
                EventBus.getDefault().post(LoginMessageEvent(EventCode.LOGIN_BUTTON, validate, map))
            }
        })
        editTextMobile.addTextChangedListener(textWatcher)
        // The clear icon shows only while the field has focus and holds text, so losing focus
        // hides it even when text remains.
        editTextMobile.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus && !StringUtil.isEmpty(editTextMobile.text.toString())) {
                    imgPwdMobileClear.visibility = View.VISIBLE
                } else {
                    imgPwdMobileClear.visibility = View.GONE
                }

            }
        }

        EditTextUtil.disableCopyAndPaste(editTextPasswd)
        // The work runs in afterTextChanged, when the edit is already applied. It repeats the
        // validation and event of the mobile callback and also toggles the password clear icon.
        // Programmatic setText calls from imgClear and setPwdValue land here too.
        editTextPasswd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val validate = validate()
                var map = HashMap<String, String>()
                if (validate) {
                    map = generateParams()
                }
                if (StringUtil.isEmpty(editTextPasswd.text.toString())) {
                    imgClear.visibility = View.GONE
                } else {
                    imgClear.visibility = View.VISIBLE
                }
                EventBus.getDefault().post(LoginMessageEvent(EventCode.LOGIN_BUTTON, validate, map))
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        editTextPasswd.onFocusChangeListener = object : View.OnFocusChangeListener {

            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus && !StringUtil.isEmpty(editTextPasswd.text.toString())) {
                    imgClear.visibility = View.VISIBLE
                } else {
                    imgClear.visibility = View.GONE
                }
            }
        }

        // Checked means visible: HideReturnsTransformationMethod shows the characters, while
        // PasswordTransformationMethod masks them.
        checkBoxEye.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (checkBoxEye.isChecked) {
                    editTextPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()
                } else {
                    editTextPasswd.transformationMethod = PasswordTransformationMethod.getInstance()
                }
                // Moves the caret to the end after the transformation method is swapped.
                editTextPasswd.setSelection(editTextPasswd.text.toString().length)
            }
        })
        // Tapping the surrounding frame flips the checkbox by hand and then applies the same
        // transformation as a direct tap on the box.
        checkBoxEyeFl.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View?) {
                checkBoxEye.isChecked = !checkBoxEye.isChecked
                if (checkBoxEye.isChecked) {
                    editTextPasswd.transformationMethod = HideReturnsTransformationMethod.getInstance()

                } else {
                    editTextPasswd.transformationMethod = PasswordTransformationMethod.getInstance()

                }
                editTextPasswd.setSelection(editTextPasswd.text.toString().length)
            }
        })
        // A View holds one OnFocusChangeListener, so this assignment is the mobile focus listener
        // that stays in effect. Its body matches the earlier one.
        editTextMobile.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                if (hasFocus && !StringUtil.isEmpty(editTextMobile.text.toString())) {
                    imgPwdMobileClear.visibility = View.VISIBLE
                } else {
                    imgPwdMobileClear.visibility = View.GONE
                }
            }
        }
        imgClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing passes through the password watcher, which hides imgClear and posts a
                // false event with an empty map.
                editTextPasswd.setText("")
            }
        })
        imgPwdMobileClear.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                editTextMobile.setText("")
            }
        })
    }


    /**
     * 设置存在缓存里面的手机和密码
     */
    private fun getLoginUserNameSp() {
        // Each cached value is cast to String, so a non-String value throws ClassCastException.
        // Empty values are skipped and leave the field untouched.
        RxAnsyUtil.getCacheData(Constants.USER_HISTORY, object : RxAnsyUtil.Companion.IRxNext {
            override fun doNext(cacheObject: Any) {
                val phone = cacheObject as String
                if (!StringUtil.isEmpty(phone)) {
                    setPhoneDefaultValue(phone)
                }
            }
        })
        RxAnsyUtil.getCacheData(Constants.USER_HISTORY_PWD, object : RxAnsyUtil.Companion.IRxNext {
            override fun doNext(cacheObject: Any) {
                val pass = cacheObject as String
                if (!StringUtil.isEmpty(pass)) {
                    // The stored password goes through Base64Util.decode before it is written into
                    // the field.
                    setPwdValue(Base64Util.decode(pass).toString())
                }
            }
        })
    }

    /**
     * 校验手机号和密码是否都已填写
     */
    private fun validate(): Boolean {
        // The mobile field is checked first. Whitespace-only input such as "   " trims to empty
        // and counts as missing.
        val userName: String = editTextMobile.text.toString()
        if (StringUtil.isEmpty(userName.trim())) {
            return false
        }

        val passwdString: String = editTextPasswd.text.toString()
        return !StringUtil.isEmpty(passwdString.trim())
    }

    /**
     * 填入缓存里的密码
     */
    fun setPwdValue(pwd: String) {
        // Text is set before the selection so the caret can go to its end; an empty string skips
        // the selection call.
        editTextPasswd.setText(pwd)
        if (!StringUtil.isEmpty(pwd)) {
            editTextPasswd.setSelection(pwd.length)
        }

    }

    /**
     * 返回相关用户参数
     */
    fun generateParams(): HashMap<String, String> {
        val params = HashMap<String, String>()
        // The password is only trimmed. The username is trimmed and also loses every inner space,
        // so " 123 456 7890 " becomes "1234567890".
        params["password"] = editTextPasswd.getText().toString().trim()
        params["username"] = editTextMobile.getText().toString().trim().replace(" ", "")
        return params
    }


    /**
     * Listeners are attached before the cache reads, so cached text reaches the watchers.
     */
    override fun onInitView(rootView: View) {
        this.mRootView = rootView
        addListener()
        getLoginUserNameSp()
    }


    /**
     * 填入上次使用的手机号
     */
    fun setPhoneDefaultValue(phone: String) {
        // Puts the caret after the filled number, as setPwdValue does for the password.
        editTextMobile.setText(phone)
        if (!StringUtil.isEmpty(phone)) {
            editTextMobile.setSelection(phone.length)

        }
    }

    /**
     * This layout supplies the views that the synthetic import makes available by id.
     */
    override fun setLayoutId(): Int {
        return R.layout.fragment_login_passwd
    }
}
