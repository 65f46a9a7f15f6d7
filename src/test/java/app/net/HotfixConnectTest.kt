/*
 * Runs a local HTTP server and checks two things. ConnectConfig must keep an explicitly set host
 * when a preset is selected afterwards. HttpUrlConnector must send added headers and expose the
 * status, response headers and body. The expected log lines fix the order of events: setHost
 * first, then the refused preset.
 */
package app.net

import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HotfixConnectTest {

    @Test
    fun chosenHostAndSchemeFetchHeadersStatusAndBody() {
        // Port 0 lets the system choose a free port, which is read back through
        // server.address.port.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/patch") { exchange ->
            val body = "app=" + exchange.requestHeaders.getFirst("App")
            exchange.responseHeaders.add("Patch", "7")
            // 202 rather than 200 shows that the connector passes the real status code through.
            exchange.sendResponseHeaders(202, body.length.toLong())
            exchange.responseBody.use { it.write(body.toByteArray()) }
        }
        server.start()
        val connector = HttpUrlConnector()
        try {
            val host = "127.0.0.1:${server.address.port}"
            ConnectConfig.setHost(host, false)
            // A host is set already: the preset neither replaces it nor changes the scheme.
            ConnectConfig.selectPreset(0, true)
            assertEquals("http://$host", ConnectConfig.scheme + ConnectConfig.host)
            connector.open("http://$host/patch")
            connector.addHeader("App", "glhtcs")
            connector.connect()

            assertEquals(202, connector.responseCode)
            assertEquals(listOf("7"), connector.headerFields["Patch"])
            assertEquals("app=glhtcs", connector.inputStream.bufferedReader().readText())
            assertEquals(listOf("setHost: host=$host, https=false", "fail to set env because host is already set"),
                ShadowLog.getLogsForTag("ConnectConfig").map { it.msg })
            // setHttps still switches the scheme even though the preset was refused.
            ConnectConfig.setHttps(true)
            assertEquals("https://", ConnectConfig.scheme)
        } finally {
            connector.disconnect()
            server.stop(0)
        }
    }
}
