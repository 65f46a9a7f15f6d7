/*
 * Rebuilds each outgoing request so that every key/value from every map in commonHeaders is added
 * as a header, then passes the new request down the chain.
 */
package app.net.retrofit.interceptor

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

/**
 * 公共Hreader 封装请求头
 *
 * @property commonHeaders 添加到每个请求的公共请求头
 */
class CommonHeadersInterceptor(val commonHeaders: List<Map<String, String>>):Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest: Request = chain.request()
        val requestBuilder: Request.Builder = originRequest.newBuilder()
        // addHeader appends rather than replaces, so a name already on the request or repeated
        // across maps is sent more than once.
        for (header in commonHeaders) {
            for ((key, value) in header) {
                requestBuilder.addHeader(key, value)
            }
        }
        val newRequest: Request = requestBuilder.method(originRequest.method(), originRequest.body()).build()
        return chain.proceed(newRequest)
    }
}
