package com.solrotra.commonlibrary.base

import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import java.io.IOException
import k.c0
import k.e0
import k.w

/**
 * Adds the login token to outgoing requests. The instance is a singleton so the same interceptor
 * is shared by every client.
 */
public class AccessTokenInterceptor private constructor() : w {

    @Throws(IOException::class)
    override fun a(chain: w.a_2): e0 {
        val originRequest: c0 = chain.T()
        val builder: c0.a_2 = originRequest.f()
        // A token already set by the caller is left unchanged.
        if (!StringUtil.isEmpty(originRequest.a("X-Access-Token"))) {
            // 请求中已带有 X-Access-Token
            return chain.a(builder.a())
        }
        // Logged-out requests pass through with no token header.
        if (LoginUtil.isLogin()) {
            builder.a("X-Access-Token", LoginUtil.TOKEN)
            return chain.a(builder.a())
        }
        return chain.a(builder.a())
    }


    companion object {

        val instance: AccessTokenInterceptor = AccessTokenInterceptor()
    }
}
