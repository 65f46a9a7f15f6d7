/*
 * Adds every entry of every map in commonParams as a query parameter on each outgoing request's
 * URL, keeps the method and body, and passes the rebuilt request on.
 */
package app.net.retrofit.interceptor

import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import java.io.IOException

class CommonParamsInterceptor(val commonParams: List<Map<String, String>>) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originRequest: Request = chain.request()
        val urlBuilder: HttpUrl.Builder = originRequest.url().newBuilder()
        for (params in commonParams) {
            for ((key, value) in params) {
                if (value != null) {
                    // addQueryParameter appends, so a key already in the URL or present in several
                    // maps appears several times, e.g. ?a=1&a=2.
                    urlBuilder.addQueryParameter(key, value)
                }
            }
        }
        val newRequest: Request = originRequest.newBuilder()
            .url(urlBuilder.build())
            .method(originRequest.method(), originRequest.body())
            .build()
        return chain.proceed(newRequest)
    }
}
