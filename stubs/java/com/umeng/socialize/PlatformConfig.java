// Stand-in for Umeng share's platform settings (com.umeng.socialize), which no registry serves.
package com.umeng.socialize;

public class PlatformConfig {

    public static String wxAppId;
    public static String wxAppSecret;
    public static String wxFileProvider;

    public static void setWeixin(String appId, String appSecret) {
        wxAppId = appId;
        wxAppSecret = appSecret;
    }

    public static void setWXFileProvider(String authority) {
        wxFileProvider = authority;
    }
}
