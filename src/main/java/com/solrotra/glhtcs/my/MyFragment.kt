/*
 * Shows the signed-in user's avatar, name and post, or a signed-out placeholder, and sends taps on
 * its rows to the login screen, the messages screen or a logout confirmation dialog. On view
 * creation it wires the click listeners, registers on EventBus, and fills the panel from cached
 * user info that is read on an io thread and delivered on the main thread. Login and user-info
 * change events only set needRefresh. The next onResume while the page is marked visible reloads
 * the panel and clears the flag. Logout first tries to unbind the JPush registration id on the
 * server, then clears the session and opens login.
 */
package com.solrotra.glhtcs.my

import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import app.ui.util.showLegacyToast
import app.ui.util.toActivity

import cn.jpush.android.api.JPushInterface

import com.allen.library.SuperTextView
import com.bumptech.glide.Glide
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.base.MyBaseFragment
import com.solrotra.commonlibrary.domain.EventType
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.domain.UserInfo
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.GlideImageLoadUtil
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.widget.ImageViewPush
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.R
import com.solrotra.glhtcs.login.login.LoginActivity
import com.solrotra.glhtcs.notice_message.MessageActivity
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import network.NetworkUtil

import routing.ext.mySubscribe

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : MyBaseFragment(), UMShareListener {
    lateinit var mRootView: View
    /**
     * Set true at view creation and on login or user-info events. onResume reloads only while it
     * is true and then resets it, so repeated resumes with no change do no work.
     */
    var needRefresh = false
    var status: Int? = 0

    override fun setLayoutId(): Int = R.layout.fragment_my

    /**
     * mRootView must be assigned first, because setListener, setViewByCache and updateUI all look
     * up views through it. Setting needRefresh here makes the first visible onResume load the
     * panel.
     */
    override fun onInitView(rootView: View) {
        mRootView = rootView
        needRefresh = true
        setListener()
        EventBus.getDefault().register(this)

        setViewByCache()
        onCreateImmersionBar()
    }

    /**
     * 缓存获取
     */
    private fun setViewByCache() {
        val sources: Observable<UserInfo>? = Observable.create(UserInfoSource)


        // The source runs on an io thread and the value is observed on the main thread, because
        // updateUI touches views.
        sources?.subscribeOn(Schedulers.io())?.observeOn(AndroidSchedulers.mainThread())?.subscribe(object : Observer<UserInfo> {
            override fun onComplete() {
            }

            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(value: UserInfo) {
                LogUtils.d("我的界面", "缓存更新UI")
                // The session is read again on the main thread. If user info is gone by delivery
                // time, the emitted value is dropped and the panel is left as it is.
                if (LoginUtil.getUserInfo() != null) {
                    updateUI(value)
                }
            }

            override fun onError(e: Throwable) {
            }
        })
    }

    /**
     * Emits the cached user info once when present. When LoginUtil has none it emits nothing, so
     * onNext above never runs.
     */
    object UserInfoSource: ObservableOnSubscribe<UserInfo> {
        override fun subscribe(emitter: ObservableEmitter<UserInfo>) {
            val userInfo = LoginUtil.getUserInfo()
            if (userInfo != null) {
                emitter.onNext(userInfo)
            }
        }
    }

    /**
     * All four views share handleEvent, which picks its action from the tapped view's tag, not its
     * id.
     */
    private fun setListener() {
        mRootView.findViewById<LinearLayout>(R.id.layoutInfoPanel).setOnClickListener(handleEvent)
        mRootView.findViewById<ImageView>(R.id.imgSetting).setOnClickListener(handleEvent)
        mRootView.findViewById<SuperTextView>(R.id.superMyNotice).setOnClickListener(handleEvent)
        mRootView.findViewById<SuperTextView>(R.id.superExit).setOnClickListener(handleEvent)
    }

    /**
     * EVENT_TYPE_2 and any unmatched tag both show the not-implemented toast. EVENT_TYPE_1 only
     * navigates when the user is signed out.
     */
    val handleEvent = View.OnClickListener { v ->
        when (v.tag) {
            EventType.EVENT_TYPE_1 -> {
                //未登录时跳转登录页
                isNeedLogin()
            }
            EventType.EVENT_TYPE_2 -> {
                showLegacyToast(resources.getString(R.string.function_no_create))
            }
            EventType.EVENT_TYPE_3 -> {
                //消息通知
                toActivity(MessageActivity::class.java)
            }
            EventType.EVENT_TYPE_4 -> {
                //退出
                val dialog = BaseFragDialog.createBuilder().setLayoutId(R.layout.dialog_tips_news).setGravity(Gravity.CENTER).build()
                // The confirm button runs logout, which does the actual sign-out.
                dialog.setText(R.id.tvTipsContent, "确定退出登录？")
                dialog.setText(R.id.tvTipsCancel, "取消")
                dialog.setText(R.id.tvTipsConfirm, "确定")
                // Cancel just closes the dialog. DismissListener holds no state, so the one object
                // can serve any dialog.
                dialog.setClickListener(R.id.tvTipsCancel, DismissListener)
                dialog.setClickListener(R.id.tvTipsConfirm, object : BaseFragDialog.OnDialogClickListener {
                            override fun onClick(dialog: BaseFragDialog, v: View) {
                                dialog.dismiss()
                                logout()
                            }
                        })
                dialog.show(requireActivity().supportFragmentManager, "exit_dialog")
            }
            else -> {
                showLegacyToast(resources.getString(R.string.function_no_create))
            }
        }
    }

    object DismissListener : BaseFragDialog.OnDialogClickListener {
        override fun onClick(dialog: BaseFragDialog, v: View) {
            dialog.dismiss()
        }

    }

    /**
     * 上报极光register_id后退出登录
     */
    private fun logout() {
        // The id is looked up first in the in-memory constant and then from the JPush SDK. A
        // non-empty SDK id is stored in both the constant and shared preferences, so later calls
        // skip the SDK. Example: the constant is empty and the SDK returns an id, so both caches
        // are set and registerId takes that id. If the SDK is empty too, registerId stays empty
        // and the else branch below runs.
        var registerId: String = Constants.JPUSH_REGISTER_ID
        if (StringUtil.isEmpty(registerId)) {
            val registerIdFromApi = JPushInterface.getRegistrationID(BaseApplication.app)
            if (!StringUtil.isEmpty(registerIdFromApi)) {
                Constants.JPUSH_REGISTER_ID = registerIdFromApi
                SharedPreXML(BaseApplication.app).setString(Constants.JPUSH_REGISTER_ID_XML, registerIdFromApi)
                registerId = registerIdFromApi
            }
        }
        LogUtils.d("jPushRegister-exit-registerId", "registerId:" + registerId)
        // With a registration id and a session, the id is unbound first. Without an id, the
        // session is cleared and the login screen opened at once.
        if (!StringUtil.isEmpty(registerId) && LoginUtil.isLogin()) {
            // Results are observed on the main thread because both callbacks start an activity.
            val unbindRequest = NetworkUtil.getApi().jpushRegister(registerId, "0").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // The success and error callbacks do the same thing, so a failed unbind still ends in
            // a cleared session and the login screen.
            unbindRequest.mySubscribe({res1->
                LogUtils.d("jPushRegister-exit-res1->", res1)
                LoginUtil.loginOut()
                toActivity(LoginActivity::class.java)
            },{res2->
                LogUtils.d("jPushRegister-exit-res2->", res2)
                LoginUtil.loginOut()
                toActivity(LoginActivity::class.java)
            })

        } else {
            // Reached when the id is empty or no session exists. In both cases the session is
            // cleared without a server call.
            invalidUserCache()
            toActivity(LoginActivity::class.java)
        }
    }

    /**
     * 清除用户信息缓存
     */
    private fun invalidUserCache() {
        LoginUtil.loginOut()
    }

    /**
     * Returns true when it had to redirect to login and false when the user is already signed in.
     * handleEvent ignores the result.
     */
    private fun isNeedLogin(): Boolean {
        return if (LoginUtil.isLogin()) {
            false
        } else {
            toActivity(LoginActivity::class.java)
            true
        }
    }

    /**
     * Returning true lets the base fragment handle this page with the immersion-bar styling set in
     * onCreateImmersionBar.
     */
    override fun enabledImmersionBar(): Boolean {
        return true
    }

    /**
     * The share callbacks are empty, so share outcomes are not acted on.
     */
    override fun onStart(media: SHARE_MEDIA?) {
    }

    override fun onResult(media: SHARE_MEDIA?) {
    }

    override fun onError(media: SHARE_MEDIA?, t: Throwable?) {
    }

    override fun onCancel(media: SHARE_MEDIA?) {
    }

    /**
     * 显示分享菜单
     */
    private fun showShareDialog() {
        // Shares a web link with a title, a description and the app logo as thumbnail to four
        // targets. The outcome is reported to this fragment's UMShareListener methods.
        val umWeb = UMWeb("https://download.example/app")
        umWeb.title = "“惠民通”青岚城政府便民公共服务平台"//标题
        umWeb.description = "“惠民通”是青岚城本地政府推出的官方认证的政务服务APP，旨在为本地市民提供统一、全方位的政务和生活服务。"//描述
        umWeb.setThumb(UMImage(activity, R.mipmap.app_logo))

        ShareAction(activity)
                .withMedia(umWeb)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ,
                        SHARE_MEDIA.QZONE)
                .setCallback(this)
                .open()
    }

    /**
     * Delivered on the main thread. Matching codes only mark the data stale and leave the work to
     * onResume. Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun event(msg: MessageEvent) {
        when (msg.code) {
            EventCode.USER_INFO_CHANGE -> {
                needRefresh = true
            }
            EventCode.LOGIN_STATUS_CHANGE -> {
                needRefresh = true
            }
            else -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Registration happens in onInitView. The check skips unregistering when that never ran.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onResume() {
        super.onResume()
        // The reload waits until the page is marked visible. A hidden page keeps needRefresh true
        // until it is resumed while visible.
        if (userVisibleHint && needRefresh) {
            loadData()
            needRefresh = false
        }
    }

    /**
     * Each time the page becomes visible with an attached activity, the bar styling is applied
     * again and the panel is redrawn from current user info, whatever needRefresh says.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && activity != null) {
            onCreateImmersionBar()
            updateUI(LoginUtil.getUserInfo())
        }
    }

    private fun onCreateImmersionBar() {
        // Sets the navigation bar to the primary color and keeps the status-bar text light.
        immersionBar.navigationBarColor(R.color.colorPrimary).statusBarDarkFont(false).navigationBarWithKitkatEnable(false).init()
    }

    private fun loadData() {
        if (!LoginUtil.isLogin()) {
            // Passing null makes updateUI draw the signed-out placeholder.
            updateUI(null)
            return
        }
        updateUI(LoginUtil.getUserInfo())
    }

    /**
     * 更新UI信息
     */
    private fun updateUI(user: UserInfo?) {
        //更新用户信息
        if (!LoginUtil.isLogin() || user == null) {
            // Signed-out branch: the placeholder avatar is used both as the image and as its error
            // fallback, the text fields get fixed placeholders, and the logout row is hidden.
            Glide.with(mRootView.context)
                    .asDrawable()
                    .load(R.mipmap.ico_me_nologin)
                    .error(R.mipmap.ico_me_nologin)
                    .into(mRootView.findViewById<ImageViewPush>(R.id.imgViewPushHeadIcon))
            mRootView.findViewById<TextView>(R.id.textUserName).text = "未登录"
            mRootView.findViewById<TextView>(R.id.textPostName).text = "-"
            mRootView.findViewById<SuperTextView>(R.id.superExit).visibility = View.GONE
            return
        }

        Glide.with(mRootView.context)
                .asDrawable()
                .load(GlideImageLoadUtil.getInstance().getLoadImageUrl(user.avatar))
                .error(R.mipmap.ico_me_nologin)//加载失败站位图
                .into(mRootView.findViewById<ImageViewPush>(R.id.imgViewPushHeadIcon))
        // An empty username shows a prompt to set a nickname, and a null postName shows a dash.
        // The logout row is made visible only on this signed-in path.
        mRootView.findViewById<TextView>(R.id.textUserName).text = if (StringUtil.isEmpty(user.username)) "去设置昵称" else user.username
        mRootView.findViewById<TextView>(R.id.textPostName).text = user.postName ?: "-"
        mRootView.findViewById<SuperTextView>(R.id.superExit).visibility = View.VISIBLE
    }
}
