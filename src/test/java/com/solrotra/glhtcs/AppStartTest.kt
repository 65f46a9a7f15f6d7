/*
 * Calls App.onCreate twice in one process to check how startup splits around privacy consent. On
 * the first run nothing is saved: the static permission and page-name maps must be filled, but
 * Retrofit must stay unbuilt, so getApi fails. Before the second run, consent and a JPush
 * registration id are saved and Backend is started. That run must read both back, point BASE_HOST
 * at the backend's URL, and build an API whose requests carry platform, version and token headers.
 */
package com.solrotra.glhtcs

import backend.Backend
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.SharedPreXML
import app.net.retrofit.RetrofitClient
import network.NetworkUtil
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun onCreateFillsMapsBeforeConsentAndBuildsRetrofitAfterIt() {
        val app = RuntimeEnvironment.getApplication() as App
        // Retrofit is built once per process: forget one that an earlier test built, so these starts decide.
        RetrofitClient::class.java.getDeclaredField("retrofit").apply { isAccessible = true }.set(null, null)

        // First start: no consent yet, only the maps and the saved JPush id.
        app.onCreate()
        // No consent key is saved yet, so privacyAgreed stays false.
        assertFalse(BaseApplication.privacyAgreed)
        assertEquals("同意处理", App.companyAppealHandlerAuth["app:appeal:agreehandler"])
        assertEquals(7, App.companyAppealListMenu.size)
        assertEquals("选民留言列表", App.pagePathList["/app/voterMessage/list"])
        assertEquals("", Constants.JPUSH_REGISTER_ID)
        // getApi fails while no Retrofit has been built; runCatching turns that into a failure the
        // test can assert.
        assertTrue(runCatching { NetworkUtil.getApi() }.isFailure)

        // Next start: consent and a JPush id are saved, the backend stand-in runs on this machine.
        SharedPreXML(app).setString(app.packageName + "_privacy_ver_" + BaseApplication.privacyVersion, "privacy_ver_1")
        SharedPreXML(app).setString(Constants.JPUSH_REGISTER_ID_XML, "reg-1")
        // start returns the backend's base URL, compared with BASE_HOST after the second onCreate.
        val baseUrl = Backend.start()
        app.onCreate()

        assertTrue(BaseApplication.privacyAgreed)
        assertEquals("reg-1", Constants.JPUSH_REGISTER_ID)
        assertEquals(baseUrl, Constants.BASE_HOST)
        val api = NetworkUtil.getApi()
        val body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), """{"username":"admin","password":"Admin@123"}""")
        // blockingFirst makes the login call synchronous on the test thread.
        val token = api.postLogin(body).blockingFirst().result.token
        LoginUtil.saveToken(app, token, "admin")
        // The permission call comes after saveToken, so its recorded headers show whether the
        // saved token is attached.
        assertEquals(200, JsonData.create(api.getUserPermission().blockingFirst()).optInt("code"))
        // lastHeader reads from the most recent request Backend received, the permission call
        // above.
        assertEquals("Android", Backend.lastHeader("p3"))
        assertEquals("1.0.9", Backend.lastHeader("p4"))
        assertEquals(token, Backend.lastHeader("X-Access-Token"))
    }
}
