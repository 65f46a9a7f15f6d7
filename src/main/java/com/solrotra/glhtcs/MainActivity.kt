/*
 * Hosts the app's three bottom-tab screens (home, liuyan, my) in one container and runs startup
 * work once the main thread goes idle. onInitView closes leftover guide, welcome, login and
 * bind-phone screens, then queues onInit. onInit builds parallel fragment and tag lists, wires the
 * tab clicks, shows the tab picked by the "type" extra, and registers for EventBus and
 * download-complete broadcasts; when logged in, it also binds the push registration id and fetches
 * permissions. mLastShowFragment is the index shared by switchFragment, tabSelected and the event
 * handler, and onDestroy undoes only what setup actually registered.
 */
package com.solrotra.glhtcs

import android.Manifest
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import cn.jpush.android.api.JPushInterface
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.MessageEvent
import com.solrotra.commonlibrary.util.AppManageHelper
import com.solrotra.commonlibrary.util.AppUtil
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.EventCode
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.RxAnsyUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.util.UpdateUtil
import com.solrotra.commonlibrary.widget.dialog.BaseFragDialog
import com.solrotra.glhtcs.guide.GuideActivity
import com.solrotra.glhtcs.guide.WelcomeActivity
import com.solrotra.glhtcs.home.HomeFragment
import com.solrotra.glhtcs.liuyan.LiuyanFragment
import com.solrotra.glhtcs.login.login.BindPhoneActivity
import com.solrotra.glhtcs.login.login.LoginActivity
import com.solrotra.glhtcs.my.MyFragment
import com.solrotra.glhtcs.receiver.DownloadCompleteReceiver
import com.google.gson.Gson
import com.umeng.socialize.UMShareAPI
import routing.ext.mySubscribe
import network.NetworkUtil
import app.ui.util.showToast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class MainActivity : AppBaseActivity() {
    /**
     * Valid values are 0, 1 and 2, matching the order of mFragmentList, mFragmentTagList and the
     * layout id list used in openFirstFragment.
     */
    private var mLastShowFragment = 0//当前展示的索引值
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private val INSTALL_PERMISS_CODE = 4400
    private val TO_APP_MARKET_CODE = 4401
    private var mHomeFragment : Fragment? = null
    private var mLiuyanFragment : Fragment? = null
    private var mMyFragment : Fragment? = null
    /**
     * Filled only in onInit, which runs from the idle handler, so it may still be uninitialized in
     * onDestroy; that is why onDestroy checks isInitialized.
     */
    private lateinit var mFragmentList: MutableList<Fragment>
    private lateinit var mFragmentTagList: MutableList<String>
    private lateinit var downloadCompleteReceiver: BroadcastReceiver
    /**
     * Starts true so that an onResume arriving before onInit has run does not call
     * openFirstFragment against uninitialized lists; only a thrown exception in openFirstFragment
     * sets it false.
     */
    private var isInitSuccess = true
    override fun setLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun enabledImmersionBar(): Boolean {
        return true
    }

    override fun onInitView() {
        // Each entry screen still found through AppManageHelper is finished here, so the launch
        // and login screens do not stay in the stack beneath this activity.
        val guideActivity = AppManageHelper.findActivity(GuideActivity::class.java)
        if (guideActivity != null) {
            AppManageHelper.finishActivity(guideActivity)
        }
        val welcomeActivity = AppManageHelper.findActivity(WelcomeActivity::class.java)
        if (welcomeActivity != null) {
            AppManageHelper.finishActivity(welcomeActivity)
        }
        val loginActivity = AppManageHelper.findActivity(LoginActivity::class.java)
        if (loginActivity != null) {
            AppManageHelper.finishActivity(loginActivity)
        }
        val bindPhoneActivity = AppManageHelper.findActivity(BindPhoneActivity::class.java)
        if (bindPhoneActivity != null) {
            AppManageHelper.finishActivity(bindPhoneActivity)
        }
        //主线程空闲时再初始化
        Looper.myQueue().addIdleHandler {
            onInit()
            // Returning false removes the idle handler after its first run; returning true would
            // call onInit again on every idle pass.
            false
        }
    }

    private fun onInit(){
        // initFragmentList must run before openFirstFragment and before any tab click, because
        // both index into the lists it creates.
        initState(false)
        permissionCheck()
        initFragmentList()
        initOnClick()
        // An index outside 0..2 makes openFirstFragment throw inside its try block, which leaves
        // isInitSuccess false.
        mLastShowFragment = intent.getIntExtra("type", Constants.MAIN_FRAGMENT)
        openFirstFragment()
        initDownLoadReceiver()
        if (LoginUtil.isLogin()) {
            //绑定极光推送注册ID
            bindJPushRegisterId()
            //获取用户权限（根据token）
            getUserPermissionByToken()
        }
        //版本更新检测
        UpdateUtil.checkUpdate()
    }

    private fun openFirstFragment(){
        try {
            // The initial tab is added with its tag, so switchFragment's tag lookup later sees it
            // as already present and does not add it a second time.
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, mFragmentList.get(mLastShowFragment), mFragmentTagList.get(mLastShowFragment))
                .show(mFragmentList.get(mLastShowFragment)).commit()
            // Hide and show transactions do not change the user-visible hint, so it is set by hand
            // here and in switchFragment.
            mFragmentList.get(mLastShowFragment).setUserVisibleHint(true)
            tabSelected(findViewById(listOf(R.id.layoutHome, R.id.layoutLiuyan, R.id.layoutMy)[mLastShowFragment]))
            // Registration comes after the first fragment is committed. With sticky subscribers,
            // registering delivers pending sticky events at once, so a queued tab switch then
            // finds a valid current fragment to hide.
            EventBus.getDefault().register(this)
            isInitSuccess = true
        } catch (e:Exception){
            isInitSuccess = false
        }
    }

    private fun initOnClick(){
        // Each listener passes the current index as lastIndex; for example, on Home (0), tapping
        // My calls switchFragment(0, 2), which hides home, shows my, and sets the index to 2.
        findViewById<LinearLayout>(R.id.layoutHome).setOnClickListener {
            switchFragment(mLastShowFragment, 0)
            tabSelected(findViewById(R.id.layoutHome))
        }
        findViewById<LinearLayout>(R.id.layoutLiuyan).setOnClickListener {
            switchFragment(mLastShowFragment, 1)
            tabSelected(findViewById(R.id.layoutLiuyan))
        }
        findViewById<LinearLayout>(R.id.layoutMy).setOnClickListener {
            switchFragment(mLastShowFragment, 2)
            tabSelected(findViewById(R.id.layoutMy))
        }
    }

    private fun initFragmentList() {
        mHomeFragment = initFragment(HomeFragment())
        mLiuyanFragment = initFragment(LiuyanFragment())
        mMyFragment = initFragment(MyFragment())
        mFragmentList = mutableListOf()
        mFragmentTagList = mutableListOf()
        // Position in mFragmentList and the tag at the same position in mFragmentTagList must stay
        // paired: 0 home, 1 liuyan, 2 my.
        mFragmentList.add(mHomeFragment!!).also { mFragmentTagList.add("home") }
        mFragmentList.add(mLiuyanFragment!!).also { mFragmentTagList.add("liuyan") }
        mFragmentList.add(mMyFragment!!).also { mFragmentTagList.add("my") }
    }

    private fun switchFragment(lastIndex:Int, index:Int):Boolean{
        val trans = supportFragmentManager.beginTransaction()
        // Tapping the tab that is already showing returns early and leaves the visibility hints
        // and mLastShowFragment unchanged.
        if(lastIndex == index) {
            trans.show(mFragmentList.get(lastIndex))
            return true
        }
        mFragmentList.get(lastIndex).setUserVisibleHint(false)
        trans.hide(mFragmentList.get(lastIndex))
        // Both checks are needed: isAdded covers this instance, and the tag lookup covers a
        // fragment already held by the manager under that tag. On the first visit to liuyan it is
        // added as "liuyan"; later visits only show it.
        if (!mFragmentList.get(index).isAdded && supportFragmentManager
                .findFragmentByTag(mFragmentTagList.get(index)) == null) {
            trans.add(R.id.fragment_container, mFragmentList.get(index), mFragmentTagList.get(index))
        }
        // commitAllowingStateLoss lets the switch go through even after the state has been saved,
        // for example when an EventBus event arrives while the activity is in the background; such
        // a change may be lost on restore.
        trans.show(mFragmentList.get(index)).commitAllowingStateLoss()
        mFragmentList.get(index).setUserVisibleHint(true)
        // Updated after the commit so that the next switch hides this fragment.
        mLastShowFragment = index
        return true
    }

    private fun tabSelected(linearLayout:LinearLayout){
        // All three tabs are cleared before one is marked, so only the chosen layout ends up
        // selected.
        findViewById<LinearLayout>(R.id.layoutHome).isSelected = false
        findViewById<LinearLayout>(R.id.layoutLiuyan).isSelected = false
        findViewById<LinearLayout>(R.id.layoutMy).isSelected = false
        linearLayout.isSelected = true
    }

    private fun permissionCheck() {
        val permissionList = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE)
        // A permission request, with request code 1, is made only when hasPermissions reports
        // false for this set.
        val result = hasPermissions(*permissionList)
        if (!result){
            requestPermission(1, *permissionList)
        }
    }

    private fun showUpdateDialog(){
        // The dialog appears only when UpdateUtil already holds apk info; a null mApkInfo also
        // skips the forced-update branch through the safe call.
        if(UpdateUtil.mApkInfo != null){
            UpdateUtil.showUpdateDialog(this)
        }
        if(UpdateUtil.mApkInfo?.forceUpdate == 1){
            RxAnsyUtil.getCacheData(Constants.UPDATE_VERSION_CODE_XML, object : RxAnsyUtil.Companion.IRxNext {
                override fun doNext(obj: Any) {
                    // For a forced update, the cached version code is overwritten when it differs;
                    // for example, a cached "12" with versionCode 13 stores "13". The cached value
                    // is cast to String, so any other type throws here.
                    if(obj as String != UpdateUtil.mApkInfo!!.versionCode.toString()){
                        RxAnsyUtil.saveCacheData(Constants.UPDATE_VERSION_CODE_XML, UpdateUtil.mApkInfo!!.versionCode.toString())
                    }
                }
            })
        }
    }

    /**
     * sticky = true delivers events posted before registration once register is called, and
     * priority 100 ranks this handler ahead of lower-priority subscribers for the same event on
     * the main thread.
     */
    @Subscribe(priority = 100, sticky = true ,threadMode = ThreadMode.MAIN)
    fun event(msg:MessageEvent){
        when(msg.code){
            EventCode.UPDATE_APP -> showUpdateDialog()    //软件更新
            EventCode.KILL_APP -> {    //结束整个应用
                AppManageHelper.finishAllActivity()
                // Killing the process after finishing every activity ends the app immediately;
                // onDestroy cleanup is not guaranteed to run.
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            EventCode.TO_APP_MARKET -> {    //应用市场
                // msg.data must be a String; an empty string leaves the market app unrestricted.
                launchAppMarketDetail(msg.data as String)
            }
            EventCode.REQUEST_PACKAGE_INSTALL -> {  //安装未知来源应用的权限
                toInstallPermissionSetting()
            }
            EventCode.LOGIN_SUCCESS -> {
                // Reruns the two login-only calls that onInit skips when the user is not yet
                // logged in.
                getUserPermissionByToken()
                bindJPushRegisterId()
            }
            EventCode.TO_LIUYAN_FRAGMENT -> {
                // msg.data must be an Int; it is stored in LiuyanFragment.currentTab before the
                // switch so the fragment can read it once shown.
                val type = msg.data as Int
                LiuyanFragment.currentTab = type
                // Posted sticky so a push opened before this screen existed still arrives; handled once.
                EventBus.getDefault().removeStickyEvent(msg)
                switchFragment(mLastShowFragment, 1)
                tabSelected(findViewById(R.id.layoutLiuyan))
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Share and login results are passed on to UMShareAPI before this activity handles its own
        // request codes.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data)
        afterActivityResult()
        // The apk is installed only when the unknown-sources settings screen returns RESULT_OK.
        if(resultCode == RESULT_OK && requestCode == INSTALL_PERMISS_CODE){
            UpdateUtil.installApk(this)
        }
        // Returning from the market re-runs the update check whatever the result code is.
        if (requestCode == TO_APP_MARKET_CODE) {
            UpdateUtil.checkUpdate()
        }
    }

    override fun onDestroy() {
        // Each guard covers a destroy that happens before onInit has run, or before a later step
        // of it; unregistering a receiver that was never registered would throw.
        if(::mFragmentList.isInitialized){
            mFragmentList.clear()
        }
        if(::mFragmentTagList.isInitialized){
            mFragmentTagList.clear()
        }
        if(::downloadCompleteReceiver.isInitialized){
            unregisterReceiver(downloadCompleteReceiver)
        }
        // Registration may be missing if openFirstFragment threw before reaching register.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The menu key is consumed and does nothing.
        if(event.keyCode == KeyEvent.KEYCODE_MENU){
            return true
        } else if(event.keyCode == KeyEvent.KEYCODE_BACK){//拦截后退按键
            // Constants.DOUBLE_CLICK_TIME is shared static state. Example: a first press at 10000
            // ms with 0 stored shows the toast and stores 10000; a press at 11500 (gap 1500, not
            // over 2000) kills the process; a press at 12500 would only show the toast again.
            if(System.currentTimeMillis() - Constants.DOUBLE_CLICK_TIME > 2000){
                showToast(getString(R.string.exit_app))
                Constants.DOUBLE_CLICK_TIME = System.currentTimeMillis()
            }else {
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onResume() {
        super.onResume()
        // Retries the first-tab setup when an earlier attempt threw.
        if (!isInitSuccess) {
            openFirstFragment()
        }
    }

    private fun initDownLoadReceiver(){
        // Listens for DownloadManager completion broadcasts; the receiver stays registered on this
        // activity until onDestroy.
        downloadCompleteReceiver = DownloadCompleteReceiver()
        val filter = IntentFilter()
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
        //注册广播
        registerReceiver(downloadCompleteReceiver, filter)
    }

    private fun toInstallPermissionSettingIntent() {
        // The per-app unknown-sources settings screen exists only from Android O onward; on older
        // versions this does nothing. The result returns through INSTALL_PERMISS_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val packageURI = Uri.parse("package:$packageName")
            val intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
            startActivityForResult(intent, INSTALL_PERMISS_CODE)
        }
    }

    private fun toInstallPermissionSetting() {
        // A non-cancelable dialog whose confirm button dismisses it and then opens the
        // install-permission settings.
        val dialog = BaseFragDialog.createBuilder()
            .setLayoutId(R.layout.dialog_install_permission)
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .build()
        dialog.setText(R.id.permission_content_title, "安装权限")
            .setText(R.id.permission_content_tv, "需要同意允许此来源安装，请去设置页面中设置")
            .setClickListener(R.id.permission_confirm, object : BaseFragDialog.OnDialogClickListener {
                override fun onClick(dialog: BaseFragDialog?, view: View?) {
                    dialog?.dismiss()
                    toInstallPermissionSettingIntent()
                }
            })
        dialog.show(supportFragmentManager, "permission_request")
    }

    /**
     * 打开应用市场详情页
     */
    private fun launchAppMarketDetail(marketPkg:String) {
        try {
            // The market URI points at this app's own package; setPackage limits handling to the
            // given market app, otherwise the system picks any market handler.
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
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
     * 是否存在系统浏览器
     */
    private fun hasBrowser(intent: Intent): Boolean {
        val packageManager = packageManager
        // Returns true when any resolved activity belongs to a package whose name contains the
        // system browser package name.
        val list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        list.forEach {
            if (it.activityInfo.packageName.contains("com.android.browser")) return true
        }
        return false
    }

    /**
     * 显示更新提示
     */
    private fun showUpdateDialog(upgradeUrl:String) {
        // A non-cancelable update dialog: cancel finishes this activity, and confirm opens
        // upgradeUrl, then finishes.
        val dialog = BaseFragDialog.createBuilder()
            .setLayoutId(R.layout.dialog_tips_news)
            .setGravity(Gravity.CENTER)
            .setCancelable(false)
            .build()
        dialog.setText(R.id.tvTipsContent, "发现新版本，请更新新版，若不更新则旧版无法再使用哦~")
        dialog.setText(R.id.tvTipsCancel, "取消")
        dialog.setText(R.id.tvTipsConfirm, "确定")
        dialog.setClickListener(R.id.tvTipsCancel, object : BaseFragDialog.OnDialogClickListener {
            override fun onClick(dialog: BaseFragDialog?, view: View?) {
                dialog?.dismiss()
                finish()
            }
        })
        dialog.setClickListener(R.id.tvTipsConfirm, object : BaseFragDialog.OnDialogClickListener {
            override fun onClick(dialog: BaseFragDialog?, view: View?) {
                dialog?.dismiss()
                try {
                    val intent = Intent()
                    intent.action = Intent.ACTION_VIEW
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.data = Uri.parse(upgradeUrl)
                    // When the system browser is present, the intent is pinned to its activity;
                    // otherwise the default handler for the URL is used.
                    if (hasBrowser(intent)) {
                        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity")
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                } finally {
                    // finish runs whether or not the browser launch succeeded, because launch
                    // errors are swallowed above.
                    finish()
                }
            }
        })
        dialog.show(supportFragmentManager, "update_dialog")
    }

    /**
     * 绑定极光推送注册ID
     */
    private fun bindJPushRegisterId(){
        //获取手机注册信息
        var jPushRegisterId = Constants.JPUSH_REGISTER_ID
        if(StringUtil.isEmpty(jPushRegisterId)) {
            val registerIdFromApi = JPushInterface.getRegistrationID(BaseApplication.app)
            if(!StringUtil.isEmpty(registerIdFromApi)){
                Constants.JPUSH_REGISTER_ID = registerIdFromApi
                SharedPreXML(BaseApplication.app).setString(Constants.JPUSH_REGISTER_ID_XML, registerIdFromApi)
                jPushRegisterId = registerIdFromApi
            }
        }
        LogUtils.d("jPushRegister-registerId", "registerId:$jPushRegisterId")
        // Binding needs both a non-empty id and a logged-in user; otherwise only the log line
        // above runs.
        if (!StringUtil.isEmpty(jPushRegisterId) && LoginUtil.isLogin()) {
            val userId = LoginUtil.getUserIdWithNotice()
            val sub = NetworkUtil.getApi().jpushBind(jPushRegisterId, "0")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            // Two bind calls run in sequence: first with "0", then with userId, and the second
            // starts only from the success callback of the first. Errors are only logged.
            sub.mySubscribe({ t ->
                LogUtils.d("jPushRegister-res1->", t)
                val bindSub = NetworkUtil.getApi().jpushBind(jPushRegisterId, userId)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                bindSub.mySubscribe({ t ->
                    LogUtils.d("jPushRegister-res3->", t)
                }, { e ->
                    LogUtils.d("jPushRegister-res4->", e)
                })
            }, { e ->
                LogUtils.d("jPushRegister-res2->", e)
            })
        }
    }

    /**
     * 版本更新检测
     */
    private fun checkUpdateNew(){
        // An upgrade dialog is shown only when the response succeeds, result has upgrade true,
        // result has upgradeUrl, and that URL is non-empty; errors are ignored.
        var versionSub = NetworkUtil.getApi().checkVersion(AppUtil.getVersionCode(BaseApplication.app))
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        versionSub.mySubscribe({ entity ->
            if (entity.isSuccess && JsonData.create(Gson().toJson(entity.result)).optBoolean("upgrade")
                && JsonData.create(Gson().toJson(entity.result)).has("upgradeUrl")) {
                val upgradeUrl = JsonData.create(Gson().toJson(entity.result)).optString("upgradeUrl")
                if (!StringUtil.isEmpty(upgradeUrl)) {
                    showUpdateDialog(upgradeUrl)
                }
            }
        }, { _ ->
        })
    }

    /**
     * 获取账号权限列表
     */
    private fun getUserPermissionByToken(){
        // The six lists are created per call and captured by the callback, so every response
        // starts from empty lists.
        val userAppealHandlerAuth = mutableListOf<String>()
        val userAppealTurningAuth = mutableListOf<String>()
        val userAppealEvaluateAuth = mutableListOf<String>()
        val userAppealListMenu = mutableListOf<String>()
        val userPageList = mutableListOf<String>()
        val userVoterMessageListMenu = mutableListOf<String>()
        val sub = NetworkUtil.getApi().getUserPermission()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        sub.mySubscribe({ t ->
            if(StringUtil.isEmpty(t))return@mySubscribe
            LogUtils.d("login-",t)
            val result = JsonData.create(t).optString("result")
            if(StringUtil.isEmpty(result))return@mySubscribe
            val jsonObject = JSONObject(result)
            // getJSONArray throws when "auth" or "menu" is missing, which stops the callback
            // before any list is saved.
            val authJsonArray = jsonObject.getJSONArray("auth")
            for (i in 0 until authJsonArray.length()) {
                val action = authJsonArray.getJSONObject(i).getString("action")
                // Each action is looked up in three separate maps, so a single action can add one
                // value to each of several lists.
                if (App.companyAppealHandlerAuth.containsKey(action)) {
                    userAppealHandlerAuth.add(App.companyAppealHandlerAuth[action]!!)
                }
                if (App.companyAppealTurningAuth.containsKey(action)) {
                    userAppealTurningAuth.add(App.companyAppealTurningAuth[action]!!)
                }
                if (App.companyAppealEvaluateAuth.containsKey(action)) {
                    userAppealEvaluateAuth.add(App.companyAppealEvaluateAuth[action]!!)
                }
            }
            val menuJsonArray = jsonObject.getJSONArray("menu")
            for (i in 0 until menuJsonArray.length()) {
                val jsonObject = menuJsonArray.getJSONObject(i)
                val path = jsonObject.getString("path")
                // Appeal-list children are read without a has("children") check, unlike the
                // voterMessage branch below, which skips a menu entry that has none.
                if(path == "/app/appeal/list") {
                    val childJsonArray = jsonObject.getJSONArray("children")
                    for (j in 0 until childJsonArray.length()) {
                        val childPath = childJsonArray.getJSONObject(j).getString("path")
                        if (App.companyAppealListMenu.containsKey(childPath)) {
                            userAppealListMenu.add(App.companyAppealListMenu[childPath]!!)
                        }
                    }
                }
                if(path == "/app/voterMessage/list") {
                    if(jsonObject.has("children")) {
                        val childJsonArray = jsonObject.getJSONArray("children")
                        for (j in 0 until childJsonArray.length()) {
                            val childPath = childJsonArray.getJSONObject(j).getString("path")
                            if (App.voterMessageListMenu.containsKey(childPath)) {
                                userVoterMessageListMenu.add(App.voterMessageListMenu[childPath]!!)
                            }
                        }
                    }
                }
                // This check runs for every menu path, including the two handled above, so such a
                // path can add to its child list and to userPageList.
                if (App.pagePathList.containsKey(path)) {
                    userPageList.add(App.pagePathList[path]!!)
                }
            }
            LogUtils.d("login-", "userAppealHandlerAuth--$userAppealHandlerAuth")
            LogUtils.d("login-", "userAppealTurningAuth--$userAppealTurningAuth")
            LogUtils.d("login-", "userAppealEvaluateAuth--$userAppealEvaluateAuth")
            LogUtils.d("login-", "userAppealListMenu--$userAppealListMenu")
            LogUtils.d("login-", "userPageList--$userPageList")
            LogUtils.d("login-", "voterMessageListMenu--$userVoterMessageListMenu")
            // The six lists are saved before the update event is posted, so subscribers to
            // USER_AUTH_UPDATE read the new values.
            LoginUtil.saveUserAppealHandlerAuth(userAppealHandlerAuth = userAppealHandlerAuth)
            LoginUtil.saveUserAppealTurningAuth(userAppealTurningAuth = userAppealTurningAuth)
            LoginUtil.saveUserAppealEvaluateAuth(userAppealEvaluateAuth = userAppealEvaluateAuth)
            LoginUtil.saveUserAppealListMenu(userAppealListMenu = userAppealListMenu)
            LoginUtil.saveUserPageList(userPageList = userPageList)
            LoginUtil.saveUserVoterMessageListMenu(userVoterMessageListMenu = userVoterMessageListMenu)
            EventBus.getDefault().post(MessageEvent(EventCode.USER_AUTH_UPDATE, "权限更新", null))
        }, { e ->
        })
    }
}
