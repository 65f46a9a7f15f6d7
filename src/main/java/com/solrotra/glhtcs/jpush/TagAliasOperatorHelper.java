/*
 * Singleton that logs the outcome of push-service tag, alias, tag-check and mobile-number
 * operations. Each callback branches on getErrorCode(): 0 logs the returned data, and anything
 * else logs the code. Every line includes the sequence that identifies which request the result
 * answers. All output goes through the error log level under one tag.
 */
package com.solrotra.glhtcs.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;

import com.solrotra.commonlibrary.util.LogUtils;

/**
 * 处理极光推送标签（tag）、别名（alias）、手机号操作的结果：errorCode 为 0 表示成功，其他为失败
 */
public class TagAliasOperatorHelper {
    private static final String TAG = "JIGUANG-TagAliasHelper";

    /**
     * volatile makes a fully constructed instance visible to other threads for the double-checked
     * getInstance.
     */
    private static volatile TagAliasOperatorHelper mInstance;

    private TagAliasOperatorHelper() {
    }

    /**
     * The outer check skips locking once the instance exists. The inner check, under the class
     * lock, stops two threads that both saw null from creating two instances.
     */
    public static TagAliasOperatorHelper getInstance() {
        if (mInstance == null) {
            synchronized (TagAliasOperatorHelper.class) {
                if (mInstance == null) {
                    mInstance = new TagAliasOperatorHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置、添加、删除、清除、查询标签的结果
     */
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        // On success the current tag set is logged; on failure only the error code is logged.
        if (jPushMessage.getErrorCode() == 0) {
            LogUtils.Companion.e(TAG, "tag 操作成功，sequence:" + jPushMessage.getSequence() + "，tags:" + jPushMessage.getTags());
        } else {
            LogUtils.Companion.e(TAG, "tag 操作失败，sequence:" + jPushMessage.getSequence() + "，errorCode:" + jPushMessage.getErrorCode());
        }
    }

    /**
     * 查询某个标签与当前用户绑定状态的结果
     */
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            // Success logs the tag that was checked and whether it is bound to this device.
            LogUtils.Companion.e(TAG, "tag 查询成功，sequence:" + jPushMessage.getSequence() + "，tag:" + jPushMessage.getCheckTag()
                    + "，已绑定:" + jPushMessage.getTagCheckStateResult());
        } else {
            LogUtils.Companion.e(TAG, "tag 查询失败，sequence:" + jPushMessage.getSequence() + "，errorCode:" + jPushMessage.getErrorCode());
        }
    }

    /**
     * 设置、删除、查询别名的结果
     */
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            // Success logs the alias returned with the result.
            LogUtils.Companion.e(TAG, "alias 操作成功，sequence:" + jPushMessage.getSequence() + "，alias:" + jPushMessage.getAlias());
        } else {
            LogUtils.Companion.e(TAG, "alias 操作失败，sequence:" + jPushMessage.getSequence() + "，errorCode:" + jPushMessage.getErrorCode());
        }
    }

    /**
     * 设置手机号的结果
     */
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        if (jPushMessage.getErrorCode() == 0) {
            // Success logs the mobile number reported in the result.
            LogUtils.Companion.e(TAG, "手机号设置成功，sequence:" + jPushMessage.getSequence() + "，mobileNumber:" + jPushMessage.getMobileNumber());
        } else {
            LogUtils.Companion.e(TAG, "手机号设置失败，sequence:" + jPushMessage.getSequence() + "，errorCode:" + jPushMessage.getErrorCode());
        }
    }
}
