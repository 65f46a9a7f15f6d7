package network

import com.solrotra.commonlibrary.util.LoginUtil

import app.net.retrofit.e_2

import okhttp3.Interceptor
import okhttp3.Response

import java.io.IOException

object NetworkUtil {

    private fun build() {
        e_2.a_2()
            .a(false)
            .a(AuthInterceptor())
            .b("Koltin网络请求===")
            .a("http://api.app.example/api/")
            .a()
    }

    /**
     * 使用拦截器追加公共参数
     */
    class AuthInterceptor : Interceptor {
        @Throws(IOException::class)
        override fun intercept(chain: Interceptor.Chain): Response {
            val original = chain.request()
            val newBuilder = original.newBuilder()
            //添加请求头
            newBuilder.a("Authorization", LoginUtil.TOKEN)
            val request = newBuilder.build()
            return chain.proceed(request)
        }
    }

    fun <T> create(service: Class<T>): T {
        return e_2.a(service)
    }

    fun getApi(): ApiManage {
        return create(ApiManage::class.java)
    }
}
