/*
 * Holds one shared Retrofit instance for the process, created by Builder.build and handed out by
 * create and createForBaseUrl. Those two methods need build to have run first. The Builder gathers
 * base URL, logging, converter, interceptors and header/parameter maps. It turns them into an
 * OkHttp client and a Retrofit instance only on the first build; later builds return the stored
 * instance.
 */
package app.net.retrofit

import app.net.retrofit.interceptor.CommonHeadersInterceptor
import app.net.retrofit.interceptor.CommonParamsInterceptor
import app.net.retrofit.interceptor.LoggingInterceptor
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import java.lang.reflect.InvocationTargetException
import java.util.concurrent.TimeUnit
import java.util.logging.Level

object RetrofitClient {

    /**
     * Null until the first successful build; while it is null, both factory methods throw
     * IllegalArgumentException.
     */
    private var retrofit: Retrofit? = null

    @JvmStatic
    fun <T> create(service: Class<T>): T {
        if (retrofit == null) {
            throw IllegalArgumentException("Please call RetrofitClient.build () before using RetrofitClient.create()")
        }
        return retrofit!!.create(service)
    }

    @JvmStatic
    @Throws(IllegalAccessException::class, NoSuchFieldException::class, NoSuchMethodException::class, InvocationTargetException::class)
    fun <T> createForBaseUrl(service: Class<T>): T {
        if (retrofit == null) {
            throw IllegalArgumentException("Please call RetrofitClient.build () before using RetrofitClient.create()")
        }

        // Same build-first rule as create, then calls createForBaseUrl on the shared instance.
        return retrofit!!.createForBaseUrl(service)
    }


    class Builder {
        private var converterFactory: Converter.Factory? = null
        private var logging = false
        private var baseUrl = ""
        /**
         * Passed to the LoggingInterceptor created in build.
         */
        private var tag : String = "okhttp"
        private val interceptors: MutableList<Interceptor> = ArrayList()
        /**
         * Each added map stays a separate entry; a map equal in content to one already present is
         * skipped.
         */
        private val params: MutableList<Map<String, String>> = ArrayList()
        private val headers: MutableList<Map<String, String>> = ArrayList()
        private var validateEagerly: Boolean = false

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

        fun setValidateEagerly(validateEagerly: Boolean): Builder {
            this.validateEagerly = validateEagerly
            return this
        }

        fun addInterceptor(interceptor: Interceptor): Builder {
            // Skips an interceptor that is equal to one already added.
            if (!interceptors.contains(interceptor))
                interceptors.add(interceptor)
            return this

        }

        fun addParams(params: Map<String, String>): Builder {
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

        fun getConverterFactory(): Converter.Factory? {
            return converterFactory
        }

        fun converterFactory(factory: Converter.Factory): Builder {
            converterFactory = factory
            return this
        }

        /**
         * Unlike converterFactory, this returns nothing and accepts null, which makes build fall
         * back to Gson.
         */
        fun setConverterFactory(converterFactory: Converter.Factory?) {
            this.converterFactory = converterFactory
        }

        fun build(): Retrofit {
            // If an instance already exists it is returned as is, and every setting on this
            // builder is ignored.
            return retrofit ?: run {
                if (baseUrl.isEmpty()) {
                    throw IllegalStateException("Base URL required.")
                }

                val loggingInterceptor = LoggingInterceptor(tag)
                loggingInterceptor.setLevel(LoggingInterceptor.Level.BODY)
                loggingInterceptor.setLevel(Level.INFO)

                // Added after the caller's interceptors, so OkHttp runs these later in the chain,
                // with logging last so it sees the added headers and parameters.
                interceptors.add(CommonHeadersInterceptor(headers))
                interceptors.add(CommonParamsInterceptor(params))

                if (logging) {
                    interceptors.add(loggingInterceptor)
                }

                // Connect, read and write timeouts are 60 seconds each, and failed connections are
                // retried.
                val client = OkHttpClient.Builder()
                        .connectTimeout(60000L, TimeUnit.MILLISECONDS)
                        .readTimeout(60000L, TimeUnit.MILLISECONDS)
                        .writeTimeout(60000L, TimeUnit.MILLISECONDS)
                        .retryOnConnectionFailure(true)
                for (interceptor in interceptors) {
                    client.addInterceptor(interceptor)
                }

                val newRetrofit = Retrofit.Builder()
                        .baseUrl(baseUrl)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(converterFactory ?: GsonConverterFactory.create())
                        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                        .client(client.build())
                        .validateEagerly(validateEagerly)
                        .build()
                // Stored so create calls and any later build reuse this instance.
                retrofit = newRetrofit

                newRetrofit
            }
        }

    }

}
