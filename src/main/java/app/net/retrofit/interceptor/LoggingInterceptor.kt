/*
 * Logs each HTTP exchange when the print level is BODY. Before the call proceeds it logs the
 * method, URL, headers and request body, and after the call it logs the response code, URL and
 * body. Level NONE passes requests straight through. Output goes to a java.util.logging logger at
 * a log level that is set separately.
 */
package app.net.retrofit.interceptor

import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.util.logging.Logger

/**
 * 打印请求与响应：BODY 级别时连同请求体、响应体一起输出
 */
class LoggingInterceptor(tag: String) : Interceptor {

    enum class Level { NONE, BODY }

    private val logger: Logger = Logger.getLogger(tag)
    private var printLevel = Level.NONE
    private var colorLevel: java.util.logging.Level = java.util.logging.Level.INFO

    fun setLevel(level: Level) {
        printLevel = level
    }

    fun setLevel(level: java.util.logging.Level) {
        colorLevel = level
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (printLevel == Level.NONE) {
            return chain.proceed(request)
        }
        val buffer = Buffer()
        request.body()?.writeTo(buffer)
        logger.log(colorLevel, "--> ${request.method()} ${request.url()}\n${request.headers()}${buffer.readUtf8()}")
        val response = chain.proceed(request)
        // peekBody copies the whole body with no size cap, so the returned response can still be
        // read downstream.
        val body = response.peekBody(Long.MAX_VALUE).string()
        logger.log(colorLevel, "<-- ${response.code()} ${response.request().url()}\n$body")
        return response
    }
}
