/*
 * Adds the X-Access-Token header to OkHttp requests that lack one, using LoginUtil.TOKEN when
 * logged in. Requests that already carry the header, or are sent while logged out, pass through
 * unchanged. One shared instance is exposed through the companion.
 */
package com.solrotra.commonlibrary.base

import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class AccessTokenInterceptor private constructor() : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest: Request = chain.request()
        val builder: Request.Builder = originRequest.newBuilder()
        if (!StringUtil.isEmpty(originRequest.header("X-Access-Token"))) {
            // 请求中已带有 X-Access-Token
            return chain.proceed(builder.build())
        }
        if (LoginUtil.isLogin()) {
            // addHeader appends rather than replaces, so the early return above keeps a request
            // from carrying two token values.
            builder.addHeader("X-Access-Token", LoginUtil.TOKEN)
            return chain.proceed(builder.build())
        }
        return chain.proceed(builder.build())
    }


    companion object {

        val instance: AccessTokenInterceptor = AccessTokenInterceptor()
    }
}
