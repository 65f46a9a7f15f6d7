/*
 * Exercises the app's Retrofit setup against the in-process Backend, rebuilding Retrofit before
 * each test. One test makes a logged-in multipart upload that must report progress through to the
 * end. The other checks createForBaseUrl: methods marked @ServiceName go to that annotation's base
 * URL, while other interfaces keep the default one.
 */
package app.net.retrofit

import android.os.Looper
import backend.Backend
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LoginUtil
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.http.GET
import java.io.File
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RetrofitClientTest {

    interface ReportService {
        /**
         * A full base URL for this method only; the relative path ping resolves against it to
         * /svc/ping.
         */
        @ServiceName("http://reports.test/svc/")
        @GET("ping")
        fun ping(): Observable<String>
    }

    @Before
    fun buildRetrofitOnTheBackend() {
        Backend.start()
        BaseApplication.app.builderRetrofit()
    }

    @Test
    fun multipartUploadReportsProgress() {
        val api = NetworkUtil.getApi()
        val login = """{"username":"zhangli","password":"Zhangli@123"}"""
        // The upload runs as a logged-in user: the token from postLogin is stored through
        // LoginUtil before the request is made.
        val token = api.postLogin(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), login)).blockingFirst().result.token
        LoginUtil.saveToken(tokenStr = token, account = "zhangli")
        // 100,000 bytes of repeating values give the file part a known, non-trivial size.
        val photo = File.createTempFile("photo", ".jpg").apply { writeBytes(ByteArray(100_000) { it.toByte() }) }
        val seen = mutableListOf<Progress>()
        val body = MultipartBodyFactory.fromFiles(listOf(photo)).withFileProgress(object : ProgressListener {
            override fun onProgress(progress: Progress) {
                seen.add(progress)
            }
        })

        val reply = JsonData.create(api.uploadFiles(body).blockingFirst())
        // Idling the main looper runs anything posted there, so progress callbacks queued for it
        // are in seen before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals("200", reply.optString("code"))
        assertTrue(reply.optJson("files").optJson("file0").optString("filePath").isNotEmpty())
        // The last report must be complete: fraction 1 and currentSize equal to the whole
        // multipart body, including its boundaries and part headers, not just the file's 100,000
        // bytes.
        assertEquals(1f, seen.last().fraction)
        assertEquals(body.contentLength(), seen.last().currentSize)
    }

    @Test
    fun createForBaseUrlSendsAServiceNameMethodToItsOwnBaseUrl() {
        val requests = mutableListOf<String>()
        val other = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        other.createContext("/svc/") { exchange ->
            requests.add(exchange.requestURI.host + exchange.requestURI.path)
            val body = "pong".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        other.start()
        // reports.test is never looked up: the second server is the HTTP proxy for it (loopback stays direct)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", other.address.port.toString())
        try {
            assertEquals("pong", RetrofitClient.createForBaseUrl(ReportService::class.java).ping().blockingFirst())
            assertEquals(listOf("reports.test/svc/ping"), requests)
            // 其它接口仍走原来的 baseUrl
            assertTrue(RetrofitClient.createForBaseUrl(network.ApiManage::class.java).checkVersion(10).blockingFirst().isSuccess)
            // Still one request: the ApiManage call never reached the second server.
            assertEquals(1, requests.size)
        } finally {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
            other.stop(0)
        }
    }
}
