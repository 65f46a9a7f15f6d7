// Stand-in for the JPush device push SDK (not served): the receiver of push events; onReceive dispatches a broadcast to the callbacks by its action.
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

/**
 * How a test delivers a push: send this receiver (explicitly) an intent whose action is one of JPushInterface's:
 * <ul>
 * <li>ACTION_REGISTRATION_ID with EXTRA_REGISTRATION_ID: the id becomes JPushInterface's, then onRegister;</li>
 * <li>ACTION_MESSAGE_RECEIVED with EXTRA_MSG_ID, EXTRA_TITLE, EXTRA_MESSAGE, EXTRA_CONTENT_TYPE, EXTRA_EXTRA: onMessage;</li>
 * <li>ACTION_NOTIFICATION_RECEIVED / ACTION_NOTIFICATION_OPENED with EXTRA_MSG_ID, EXTRA_NOTIFICATION_ID (int),
 * EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT (the content), EXTRA_EXTRA (the extras JSON): onNotifyMessageArrived /
 * onNotifyMessageOpened (an open is first reported, as the SDK does for its own notifications);</li>
 * <li>ACTION_NOTIFICATION_CLICK_ACTION: onMultiActionClicked with the intent;</li>
 * <li>ACTION_CONNECTION_CHANGE with EXTRA_CONNECTION_CHANGE (boolean): onConnected.</li>
 * </ul>
 */
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
            JPushInterface.registrationId = intent.getStringExtra(JPushInterface.EXTRA_REGISTRATION_ID);
            onRegister(context, JPushInterface.registrationId);
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
            CustomMessage message = new CustomMessage();
            message.messageId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
            message.title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
            message.message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
            message.contentType = intent.getStringExtra(JPushInterface.EXTRA_CONTENT_TYPE);
            message.extra = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            onMessage(context, message);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)
                || JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
            NotificationMessage message = new NotificationMessage();
            message.msgId = intent.getStringExtra(JPushInterface.EXTRA_MSG_ID);
            message.notificationId = intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0);
            message.notificationTitle = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            message.notificationContent = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
            message.notificationExtras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
            if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                onNotifyMessageArrived(context, message);
            } else {
                // The SDK reports opens of its own channel's notifications itself (rom type 0 = jpush).
                JPushInterface.reportNotificationOpened(context, message.msgId, (byte) 0);
                onNotifyMessageOpened(context, message);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_CLICK_ACTION.equals(action)) {
            onMultiActionClicked(context, intent);
        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(action)) {
            onConnected(context, intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false));
        }
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    /**
     * This stub's onReceive never calls this, onCommandResult or the tag, alias, mobile-number and
     * settings callbacks; the SDK calls them.
     */
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }
}
