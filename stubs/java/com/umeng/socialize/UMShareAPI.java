// Stand-in for Umeng share (not served): sign-in through a platform; it answers only what a test has set for that platform.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UMShareAPI {

    /** Stand-in: the user info each platform returns (keys such as unionid, accessToken, name, iconurl), as a test sets it. */
    public static final Map<SHARE_MEDIA, Map<String, String>> platformInfo = new HashMap<>();
    /** Stand-in: the error each platform fails with, as a test sets it. */
    public static final Map<SHARE_MEDIA, Throwable> platformError = new HashMap<>();
    /** Stand-in: the platforms whose user cancels, as a test sets them. */
    public static final Set<SHARE_MEDIA> platformCancel = new HashSet<>();

    private static UMShareAPI instance;
    private UMShareConfig config = new UMShareConfig();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /** Asks the platform for the user's info; with nothing set for the platform no answer comes, as while its app is still open. */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        // Every answer comes synchronously inside this call, unlike Umeng, which answers later,
        // once the platform's app returns.
        listener.onStart(platform);
        if (platformError.containsKey(platform)) {
            listener.onError(platform, UMAuthListener.ACTION_GET_PROFILE, platformError.get(platform));
        } else if (platformCancel.contains(platform)) {
            listener.onCancel(platform, UMAuthListener.ACTION_GET_PROFILE);
        } else if (platformInfo.containsKey(platform)) {
            listener.onComplete(platform, UMAuthListener.ACTION_GET_PROFILE, new HashMap<>(platformInfo.get(platform)));
        }
    }

    /** Platform answers reach the stand-in through getPlatformInfo, so there is nothing to take from activity results. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
