package com.solrotra.glhtcs.jpush;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.solrotra.commonlibrary.base.BaseApplication;
import com.solrotra.commonlibrary.domain.MessageEvent;
import com.solrotra.commonlibrary.util.BadgerUtil;
import com.solrotra.commonlibrary.util.Constants;
import com.solrotra.commonlibrary.util.EventCode;
import com.solrotra.commonlibrary.util.JsonData;
import com.solrotra.commonlibrary.util.LogUtils;
import com.solrotra.commonlibrary.util.LoginUtil;
import com.solrotra.commonlibrary.util.SharedPreXML;
import com.solrotra.commonlibrary.util.StringUtil;
import com.solrotra.glhtcs.MainActivity;
import com.solrotra.glhtcs.companyAppeal.AppealDetailActivity;
import com.solrotra.glhtcs.login.login.LoginActivity;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles callbacks from the push library. Notification taps open a screen based on the extras,
 * arrivals update the launcher badge, and the registration ID is stored for later use.
 */
public class PushMessageReceiver extends JPushMessageReceiver {
    public static final String TAG = "JIGUANG-PushMessageR";

    /**
     * Scans at most 10 running tasks. It returns true as soon as a task of this package has a base
     * activity whose class name differs from the context's class. Any exception makes it return
     * false.
     */
    private boolean isOtherUIExisting(Context context) {
        boolean status = false;
        try {
            String cpnName = context.getClass().getName();
            String packageName = context.getPackageName();
            ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> rti = mActivityManager.getRunningTasks(10);
            int size = rti.size();
            for (ActivityManager.RunningTaskInfo info : rti) {
                String phContName = info.baseActivity.getClassName();
                String pknName = info.baseActivity.getPackageName();
                if (!phContName.equals(cpnName) && pknName.equals(packageName)) {
                    status = true;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = false;
        }
        String statusText = "isOtherUIExisting：" + status;
        return status;
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        LogUtils.Companion.e(TAG, "[onMessage] " + customMessage);
        processCustomMessage(context, customMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtils.Companion.e(TAG, "[onNotifyMessageOpened] " + message);
        // Any failure is swallowed, such as malformed extras or a rejected start, so the tap then
        // does nothing.
        try {
            String title = message.notificationTitle;//标题
            String content = message.notificationContent;//内容
            String extras = message.notificationExtras;//透传内容
            // Null extras mean nothing is opened. The extras are JSON whose "json" field is itself
            // a JSON string, so it is parsed twice.
            if(extras != null) {
                // Defaults for missing keys: busType -1 matches neither branch, busSubType ""
                // never equals "501", and busId and anntId go out as null extras.
                int busType = -1;
                String anntId = null, busSubType = "", busId = null;
                JsonData object = JsonData.create(extras);
                JsonData json = JsonData.create(object.optString("json"));
                if (json.has("busType")) {
                    busType = json.optInt("busType");
                }
                if (json.has("busSubType")) {
                    busSubType = json.optString("busSubType");
                }
                if (json.has("busId")) {
                    busId = json.optString("busId");
                }
                if (json.has("anntId")) {
                    anntId = json.optString("anntId");
                }
                if (busType == 1) {
                    Intent intent;
                    // When logged out, the user is sent to login with jump_main instead, and busId
                    // and anntId are not passed on.
                    if(!LoginUtil.Companion.checkLoginStatus()) {
                        intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("jump_main", true);
                    } else {
                        intent = new Intent(context, AppealDetailActivity.class);
                        intent.putExtra(AppealDetailActivity.Companion.getExtraBusIdKey(), busId);
                        intent.putExtra(AppealDetailActivity.Companion.getExtraAnntIdKey(), anntId);
                    }
                    // NEW_TASK is required because a receiver context is not an activity.
                    // CLEAR_TOP reuses an existing instance and drops activities above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                } else if (busType == 5) {
                    //点击通知栏事件
                    int messageCenterFlag = "501".equals(busSubType) ? 1 : 0;
                    // Both events carry the same flag. It is 1 only for subtype "501" and 0 for
                    // every other subtype or a missing one.
                    EventBus.getDefault().postSticky(new MessageEvent(EventCode.TO_LIUYAN_FRAGMENT, "点击留言，跳转留言Fragment", messageCenterFlag));
                    EventBus.getDefault().post(new MessageEvent(EventCode.LIUYAN_FRAGMENT_FLAG, "点击留言，跳转留言Fragment", messageCenterFlag));
                    Intent intent;
                    if(!LoginUtil.Companion.checkLoginStatus()) {
                        intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("jump_main", true);
                    } else {
                        intent = new Intent(context, MainActivity.class);
                    }
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onMultiActionClicked(Context context, Intent intent) {
        LogUtils.Companion.e(TAG, "[onMultiActionClicked] 用户点击了通知栏按钮");
        // The action extra picks which button was pressed. A missing extra ends handling here.
        String nActionExtra = intent.getExtras().getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
        if (nActionExtra == null) {
            return;
        }
        //开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra.equals("my_extra1")) {
            LogUtils.Companion.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮一");
        } else if (nActionExtra.equals("my_extra2")) {
            LogUtils.Companion.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮二");
        } else if (nActionExtra.equals("my_extra3")) {
            LogUtils.Companion.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮三");
        } else {
            LogUtils.Companion.e(TAG, "[onMultiActionClicked] 用户点击通知栏按钮未定义");
        }
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        LogUtils.Companion.e(TAG, "[onNotifyMessageArrived] " + message);
        try {
            //设置角标
            BaseApplication.Companion.setUnreadMsgCount(BaseApplication.Companion.getUnreadMsgCount() + 1);
            if(LoginUtil.Companion.isLogin(context)) {
                BadgerUtil.addBadger(context, BaseApplication.Companion.getUnreadMsgCount());
            } else {
                BadgerUtil.addBadger(context, 0);
            }
            String contentStr = message.notificationContent;//内容
            String extras = message.notificationExtras;//透传内容
            if(extras != null) {
                int busType = -1;
                String anntId = null, busSubType = "", busId = null;
                JsonData object = JsonData.create(extras);
                JsonData json = JsonData.create(object.optString("json"));
                if (json.has("busType")) {
                    busType = json.optInt("busType");
                }
                if (json.has("busSubType")) {
                    busSubType = json.optString("busSubType");
                }
                if (json.has("busId")) {
                    busId = json.optString("busId");
                }
                if (json.has("anntId")) {
                    anntId = json.optString("anntId");
                }
                // Only busType 1 notices whose content contains "无需处理" trigger the
                // leader-instruction event.
                if (busType == 1 && !StringUtil.isEmpty(contentStr) && contentStr.contains("无需处理")) {
                    // The preference flag makes this a one-shot: once it is true, later matching
                    // notices post nothing. It is never cleared in this class. It is set only
                    // after the post, so a failed post leaves it false for the next notice.
                    if (!(new SharedPreXML(context).getBoolean(Constants.CACHE_LEADER_APPEAL_COMMAND, false))) {
                        // Posted sticky, so a screen that subscribes later can still receive it.
                        EventBus.getDefault().postSticky(new MessageEvent(EventCode.LEADER_APPEAL_COMMAND_NOTICE, "诉求被领导批示", contentStr));
                        //只做一个标识，无需告诉后台
                        new SharedPreXML(context).setBoolean(Constants.CACHE_LEADER_APPEAL_COMMAND, true);
                    }
                }
            }
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtils.Companion.e(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        LogUtils.Companion.e(TAG, "[onRegister] " + registrationId);
        // Kept in a static field for in-process use and in preferences so it survives restarts.
        Constants.JPUSH_REGISTER_ID = registrationId;
        new SharedPreXML(context).setString(Constants.JPUSH_REGISTER_ID_XML, registrationId);
    }


    @Override
    public void onConnected(Context context, boolean isConnected) {
        LogUtils.Companion.e(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtils.Companion.e(TAG, "[onCommandResult] " + cmdMessage);
        // Only command code 10000 is handled. Its extra bundle supplies the token and a platform
        // code.
        if (null != cmdMessage && cmdMessage.cmd == 10000) {
            Bundle bundle = cmdMessage.extra;
            if (bundle!=null) {
                String registerID = bundle.getString("token");
                String platform = "unkown";
                // Codes without a case here, such as 7, keep the fallback label.
                switch (cmdMessage.extra.getInt("platform")) {
                    case 1:
                        platform = "小米";
                        break;
                    case 2:
                        platform = "华为";
                        break;
                    case 3:
                        platform = "魅族";
                        break;
                    case 4:
                        platform = "OPPO";
                        break;
                    case 5:
                        platform = "VIVO";
                        break;
                    case 6:
                        platform = "ASUS";
                        break;
                    case 8:
                        platform = "FCM";
                        break;
                }
                LogUtils.Companion.e(TAG, "获取到 " + platform + " 的token:" + registerID);
            }
        }
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.Companion.e(TAG, "[onTagOperatorResult] " + jPushMessage);
        // The helper sees each result before the base receiver's own handling.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.Companion.e(TAG, "[onCheckTagOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.Companion.e(TAG, "[onAliasOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.Companion.e(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        // Here the base class runs first, unlike the operator-result callbacks above.
        super.onNotificationSettingsCheck(context, isOn, source);
        LogUtils.Companion.e(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    private void processCustomMessage(Context context, CustomMessage message) {
    }
}
