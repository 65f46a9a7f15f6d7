package com.solrotra.glhtcs

import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.SharedPreXML
import app.net.retrofit.RetrofitClient
import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.http.GET
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    interface Ping {
        @GET("ping")
        fun ping(): Observable<String>
    }

    @Test
    fun onCreateFillsMapsBeforeConsentAndBuildsRetrofitAfterIt() {
        val app = RuntimeEnvironment.getApplication() as App
        // First start: no consent yet, only the maps and the saved JPush id.
        assertFalse(BaseApplication.privacyAgreed)
        assertEquals("同意处理", App.companyAppealHandlerAuth["app:appeal:agreehandler"])
        assertEquals(6, App.companyAppealListMenu.size)
        assertEquals("选民留言列表", App.pagePathList["/app/voterMessage/list"])
        assertEquals("", Constants.JPUSH_REGISTER_ID)
        assertTrue(runCatching { RetrofitClient.create(Ping::class.java) }.isFailure)

        // Next start: consent and a JPush id are saved, the backend is on this machine.
        val headers = HashMap<String, String?>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/ping") { exchange ->
            listOf("p1", "p3", "p4", "p7", "X-Access-Token").forEach { headers[it] = exchange.requestHeaders.getFirst(it) }
            val body = "pong".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            SharedPreXML(app).setString(app.packageName + "_privacy_ver_" + BaseApplication.privacyVersion, "privacy_ver_1")
            SharedPreXML(app).setString(Constants.JPUSH_REGISTER_ID_XML, "reg-1")
            SharedPreXML(app).setString(Constants.USER_TOKEN_XML, "token-1")
            SharedPreXML(app).setBoolean(Constants.LOGIN_STATUS_XML, true)
            Constants.BASE_HOST = "http://127.0.0.1:${server.address.port}/api/"
            app.onCreate()

            assertTrue(BaseApplication.privacyAgreed)
            assertEquals("reg-1", Constants.JPUSH_REGISTER_ID)
            assertEquals("pong", RetrofitClient.create(Ping::class.java).ping().blockingFirst())
            assertEquals("Android", headers["p3"])
            assertEquals("1.0.9", headers["p4"])
            assertEquals("token-1", headers["X-Access-Token"])
        } finally {
            server.stop(0)
        }
    }
}
