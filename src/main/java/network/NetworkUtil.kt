/*
 * Sets up a Retrofit client whose interceptor puts the stored login token on each request passing
 * through it, and hands out service proxies. Both create and getApi go through
 * RetrofitClient.create, and getApi simply asks for ApiManage.
 */
package network

import com.solrotra.commonlibrary.util.LoginUtil

import app.net.retrofit.RetrofitClient

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

object NetworkUtil {

    private fun build() {
        RetrofitClient.Builder()
            .enableLogging(false)
            .addInterceptor(AuthInterceptor())
            .setTag("Koltin网络请求===")
            .setBaseUrl("http://api.app.example/api/")
            .build()
    }

    /**
     * 使用拦截器追加公共参数
     */
    class AuthInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            // OkHttp requests are immutable, so the header goes on a copied builder.
            // LoginUtil.TOKEN is read on every call, so a new token applies to the next request.
            // addHeader appends rather than replaces an existing Authorization header.
            val newBuilder = original.newBuilder()
            //添加请求头
            newBuilder.addHeader("Authorization", LoginUtil.TOKEN)
            val request = newBuilder.build()
            return chain.proceed(request)
        }
    }

    fun <T> create(service: Class<T>): T {
        return RetrofitClient.create(service)
    }

    fun getApi(): ApiManage {
        return create(ApiManage::class.java)
    }
}
