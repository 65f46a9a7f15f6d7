/*
 * Static readers of device and install facts: a manifest meta-data channel name, the network
 * country ISO, the screen size in pixels and the device ID. Each is read directly from the
 * platform on every call.
 */
package com.solrotra.commonlibrary.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * 设备信息，用于公共请求头
 */
public class PhoneUtil {

    /**
     * 清单 meta-data UMENG_CHANNEL 中的渠道名，没有时为 null
     */
    public static String getAppChannel(Context context) {
        try {
            // GET_META_DATA is required, or metaData stays null; an absent key also gives null.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("UMENG_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getNetworkCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Reads the ISO value twice and replaces null with an empty string.
        return tm.getNetworkCountryIso() == null ? "" : tm.getNetworkCountryIso();
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, for example 1080x2340 on a portrait screen.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    /**
     * 无权限或系统不再提供时为空串
     */
    public static String getIMEI(Context context) {
        try {
            // Without the phone-state permission this throws SecurityException, which is caught
            // below.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getDeviceId() == null ? "" : tm.getDeviceId();
        } catch (SecurityException e) {
            return "";
        }
    }
}
