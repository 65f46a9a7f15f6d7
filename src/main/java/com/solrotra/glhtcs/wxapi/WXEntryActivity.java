/*
 * Subclasses Umeng's WeChat callback activity without adding anything.
 */
package com.solrotra.glhtcs.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
