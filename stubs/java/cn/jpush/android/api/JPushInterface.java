// Stand-in for the JPush device push SDK (cn.jpush.android.*), which no registry serves.
package cn.jpush.android.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class JPushInterface {

    // Broadcast actions and extras the stand-in JPushMessageReceiver dispatches on (see there).
    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICK_ACTION = "cn.jpush.android.intent.NOTIFICATION_CLICK_ACTION";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_CONTENT_TYPE = "cn.jpush.android.CONTENT_TYPE";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    static Context context;
    static boolean debugMode;
    static String channel;

    /** Stand-in: the device's registration id; empty until init hands one out, a test sets it or a REGISTRATION broadcast arrives. */
    public static String registrationId = "";
    /** Stand-in: the msg_id and rom type of each reportNotificationOpened call, in order. */
    public static final List<String> reportedOpenedMsgIds = new ArrayList<>();
    public static final List<Byte> reportedOpenedRomTypes = new ArrayList<>();

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        // as the SDK once it has registered the device: the device has its registration id from now on
        if (registrationId == null || registrationId.isEmpty()) {
            registrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
        }
    }

    public static void setChannel(Context ctx, String name) {
        channel = name;
    }

    public static String getRegistrationID(Context ctx) {
        return registrationId;
    }

    public static void reportNotificationOpened(Context ctx, String msgId, byte whichPushSDK) {
        // Records the open in these lists; the JPush SDK sends the open report to its server.
        reportedOpenedMsgIds.add(msgId);
        reportedOpenedRomTypes.add(whichPushSDK);
    }
}
