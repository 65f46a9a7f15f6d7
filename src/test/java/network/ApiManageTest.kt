/*
 * Runs the Retrofit API from NetworkUtil against the in-process Backend server under Robolectric.
 * Before each test, Backend.start sets Constants.BASE_HOST to its local URL, and builderRetrofit
 * is called after that. Successful calls are read synchronously with blockingFirst. Failures are
 * taken from mySubscribe's error callback as ExceptionHandle.ResponseThrowable.
 */
package network

import backend.Backend
import com.google.gson.Gson
import com.solrotra.commonlibrary.base.BaseApplication
import com.solrotra.commonlibrary.domain.AppealProcessVO
import com.solrotra.commonlibrary.util.LoginUtil
import io.reactivex.Observable
import network.subscriber.ExceptionHandle
import okhttp3.MediaType
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import routing.ext.mySubscribe

@RunWith(RobolectricTestRunner::class)
class ApiManageTest {

    private val api by lazy { NetworkUtil.getApi() }

    @Before
    fun buildRetrofitOnTheBackend() {
        Backend.start()
        BaseApplication.app.builderRetrofit()
    }

    private fun json(value: Any): RequestBody =
        RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), Gson().toJson(value))

    private fun <T> failureOf(call: Observable<T>): ExceptionHandle.ResponseThrowable {
        var error: ExceptionHandle.ResponseThrowable? = null
        // error!! assumes mySubscribe has already called one of its callbacks when it returns. A
        // success fails the test, and if neither callback ran, this throws NullPointerException.
        call.mySubscribe({ fail("no failure: $it") }, { error = it })
        return error!!
    }

    @Test
    fun smsLoginThenAnAuthorisedListCall() {
        api.getValidateCode(hashMapOf("mobile" to "13800000001")).blockingFirst()
        // Backend makes a random six-digit code, so the test reads back the code it logged for
        // this mobile.
        val captcha = Backend.lastSmsCode("13800000001")!!
        val login = api.postSmsLogin(json(mapOf("mobile" to "13800000001", "captcha" to captcha))).blockingFirst()
        assertEquals(200, login.code)
        assertEquals("局长", login.result.postName)
        LoginUtil.saveToken(tokenStr = login.result.token, account = "13800000001")

        // Backend sorts matches newest first and counts all of them, so total is 3 while page 1 of
        // size 2 holds only two records.
        val page = api.getCompanyAppealList(mapOf("pageNo" to 1, "pageSize" to 2, "status" to 2)).blockingFirst().result
        assertEquals(3, page.total)
        assertEquals(listOf("a4", "a5"), page.records.map { it.id })
        assertEquals(login.result.token, Backend.lastHeader("X-Access-Token"))
    }

    @Test
    fun failuresComeBackAsTheCodesExceptionHandleAssigns() {
        val wrongPassword = failureOf(api.postLogin(json(mapOf("username" to "admin", "password" to "admin"))))
        assertEquals(500, wrongPassword.code)
        assertTrue(wrongPassword.message.contains("密码错误"))
        assertTrue(failureOf(api.postLogin(json(mapOf("username" to "wangwu", "password" to "Wangwu@123")))).message.contains("该用户已冻结"))

        // 没有 token：HTTP 401，按登录过期处理
        assertEquals(40301, failureOf(api.getCompanyAppealList(mapOf("pageNo" to 1))).code)

        val token = api.postLogin(json(mapOf("username" to "admin", "password" to "Admin@123"))).blockingFirst().result.token
        LoginUtil.saveToken(tokenStr = token, account = "admin")
        val answered = AppealProcessVO().apply { appealId = "a4"; currentNode = "a4-n1"; opinion = "同意"; whetherAgree = 1 }
        // Backend rejects a process request whose node is no longer the open last node with code
        // 1000. Its message names the next department only when that node's handleType is 1.
        val movedOn = failureOf(api.postAppealProcessInfo(json(answered)))
        assertEquals(1000, movedOn.code)
        assertEquals("该诉求已被处理", movedOn.message)
    }
}
