// Stand-in for Umeng share (not served): share and sign-in settings.
package com.umeng.socialize;

public class UMShareConfig {

    private boolean isNeedAuthOnGetUserInfo;

    public void isNeedAuthOnGetUserInfo(boolean isNeed) {
        // Stored but never read here; in Umeng it makes each user-info request authorize again.
        isNeedAuthOnGetUserInfo = isNeed;
    }
}
