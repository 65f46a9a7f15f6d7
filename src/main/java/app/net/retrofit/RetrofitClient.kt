package app.net.retrofit

import app.net.retrofit.interceptor.CommonHeadersInterceptor
import app.net.retrofit.interceptor.CommonParamsInterceptor
import app.net.retrofit.interceptor.LoggingInterceptor
import k.w
import k.z
import n.e_2
import n.n_2
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit
import java.util.logging.Level

object RetrofitClient {

    private var retrofit: n_2? = null

    @JvmStatic
    fun <T> create(service: Class<T>): T {
        // Throws until Builder.build has stored an instance, because create depends on that shared
        // instance.
        if (retrofit == null) {
            throw IllegalArgumentException("Please call RetrofitClient.build () before using RetrofitClient.create()")
        }
        return retrofit!!.a(service)
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchFieldException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun <T> createForBaseUrl(service: Class<T>): T {
        if (retrofit == null) {
            throw IllegalArgumentException("Please call RetrofitClient.build () before using RetrofitClient.create()")
        }

        return createForBaseUrl(retrofit!!, service)
    }


    /**
     * Settings only take effect on the first successful build, because later builds return the
     * stored instance and ignore them.
     */
    class Builder {
        private var callAdapterFactory: e_2.a_2? = null
        private var logging = false
        private var baseUrl = ""
        private var tag : String = "okhttp"
        private val interceptors: MutableList<w> = ArrayList()
        private val params: MutableList<Map<String, String>> = ArrayList()
        private val headers: MutableList<Map<String, String>> = ArrayList()
        private var retryOnConnectionFailure: Boolean = false

        fun enableLogging(logging: Boolean): Builder {
            this.logging = logging
            return this
        }

        fun setTag(tag : String) : Builder{
            this.tag = tag
            return this
        }

        fun setBaseUrl(baseUrl: String): Builder {
            this.baseUrl = baseUrl
            return this
        }

        fun setRetryOnConnectionFailure(retryOnConnectionFailure: Boolean): Builder {
            this.retryOnConnectionFailure = retryOnConnectionFailure
            return this
        }

        fun addInterceptor(interceptor: w): Builder {
            // Duplicates are found with equals, so adding the same instance twice has no effect.
            if (!interceptors.contains(interceptor))
                interceptors.add(interceptor)
            return this

        }

        fun addParams(params: Map<String, String>): Builder {
            // Maps are compared by content, so a second map with the same entries is skipped.
            if (!this.params.contains(params)) {
                this.params.add(params)
            }
            return this
        }

        fun addHeaders(headers: Map<String, String>): Builder {
            if (!this.headers.contains(headers)) {
                this.headers.add(headers)
            }
            return this
        }

        fun getCallAdapterFactory(): e_2.a_2? {
            return callAdapterFactory
        }

        fun callAdapterFactory(factory: e_2.a_2): Builder {
            callAdapterFactory = factory
            return this
        }

        fun setCallAdapterFactory(callAdapterFactory: e_2.a_2?) {
            this.callAdapterFactory = callAdapterFactory
        }

        fun build(): n_2 {
            // Once an instance exists it is returned unchanged, so calling build on a new Builder
            // cannot change the URL, headers or interceptors.
            return retrofit ?: run {
                // Checked here rather than in setBaseUrl, so an empty URL only fails when build is
                // called.
                if (baseUrl.isEmpty()) {
                    throw IllegalStateException("Base URL required.")
                }

                val loggingInterceptor = LoggingInterceptor(tag)
                loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY)
                loggingInterceptor.setLevel(Level.INFO)

                // The header and params interceptors are added after the user's interceptors, and
                // logging is added last so it sees what they added. Calling build again after a
                // failure appends these interceptors a second time.
                interceptors.add(CommonHeadersInterceptor(headers))
                interceptors.add(CommonParamsInterceptor(params))

                if (logging) {
                    interceptors.add(loggingInterceptor)
                }

                // Each of the three timeouts is set to 60 seconds.
                val client = z.b_2()
                        .c(60000.toLong(), TimeUnit.MILLISECONDS)
                        .d(60000.toLong(), TimeUnit.MILLISECONDS)
                        .a(60000.toLong(), TimeUnit.MILLISECONDS)
                        .c(true)
                for (interceptor in interceptors) {
                    client.a(interceptor)
                }

                val retrofitBuilder = n_2.b_2()
                        .a(baseUrl)
                        .a(n.r.b.c_2.a())
                        .a(callAdapterFactory ?: n.r.a.a_2.a())
                        .a(n.q.a.h_2.a())
                        .a(client.a())
                        .a(retryOnConnectionFailure)
                        .a()
                // Stored before returning so that create, createForBaseUrl and later builds all
                // share this one instance.
                retrofit = retrofitBuilder

                retrofitBuilder
            }
        }

    }

}
