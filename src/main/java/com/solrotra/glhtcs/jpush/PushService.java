package com.solrotra.glhtcs.jpush;

import cn.jpush.android.service.JCommonService;

/**
 * Empty subclass: all behavior comes from JCommonService in the push library.
 */
public class PushService extends JCommonService {
}
