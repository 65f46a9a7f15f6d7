/*
 * Declares the backend's HTTP endpoints for Retrofit, each returning an RxJava Observable. Most
 * wrap the reply in Entity<T>, while getUserPermission and uploadFiles hand back the raw body as a
 * String for the caller to parse. Paths are relative to the Retrofit base URL, except
 * downloadFile, whose @Url argument is a full address. @Path placeholders are filled from the
 * matching arguments. List queries pass their paging and filter fields through @QueryMap, and
 * bodies are serialized by the converters of the Retrofit instance that creates this interface.
 */
package network

import com.solrotra.commonlibrary.domain.CompanyAppeal
import com.solrotra.commonlibrary.domain.Entity
import com.solrotra.commonlibrary.domain.LoginResult
import com.solrotra.commonlibrary.domain.Page
import com.solrotra.commonlibrary.domain.PersonalMessage
import com.solrotra.commonlibrary.domain.Statistics
import com.solrotra.commonlibrary.domain.StatisticsEvaluate
import com.solrotra.commonlibrary.domain.StatisticsPieData
import com.solrotra.commonlibrary.domain.VoterMessage
import io.reactivex.Observable
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 后台接口
 */
interface ApiManage {

    /**
     * 登录
     */
    @POST("sys/login")
    fun postLogin(@Body body: RequestBody): Observable<Entity<LoginResult>>

    /**
     * SMS-code login; it answers with the same LoginResult shape as postLogin.
     */
    @POST("sys/smsLogin")
    fun postSmsLogin(@Body body: RequestBody): Observable<Entity<LoginResult>>

    /**
     * A POST despite the get prefix; the string map itself becomes the request body.
     */
    @POST("sys/sms")
    fun getValidateCode(@Body map: HashMap<String, String>): Observable<Entity<Any?>>

    /**
     * The source argument fills the path segment, so each third-party source posts to its own URL
     * under sys/thirdLogin/.
     */
    @POST("sys/thirdLogin/{source}")
    fun thirdLogin(@Path("source") source: String, @Body body: RequestBody): Observable<Entity<Any?>>

    /**
     * The token comes first in the path, then the source; swapping the two arguments builds a
     * different URL.
     */
    @GET("sys/thirdLogin/getLoginUser/{token}/{source}")
    fun thirdTokenLogin(@Path("token") token: String, @Path("source") source: String): Observable<Entity<LoginResult>>

    /**
     * 用户权限：返回原文，result 中含 auth 与 menu
     */
    @GET("sys/permission/getUserPermission")
    fun getUserPermission(): Observable<String>

    /**
     * registrationId and userId travel as query parameters of a GET, not in a body.
     */
    @GET("sys/jpush/bind")
    fun jpushBind(@Query("registrationId") registrationId: String, @Query("userId") userId: String): Observable<Entity<Any?>>

    /**
     * Same two query parameters as jpushBind, sent to the register path instead.
     */
    @GET("sys/jpush/register")
    fun jpushRegister(@Query("registrationId") registrationId: String, @Query("userId") userId: String): Observable<Entity<Any?>>

    /**
     * versionCode is sent as a query parameter; the result is left untyped as Entity<Any>, so its
     * content is not mapped to a model.
     */
    @GET("sys/version/check")
    fun checkVersion(@Query("versionCode") versionCode: Int): Observable<Entity<Any>>

    /**
     * The result type is Any?, so Gson builds generic maps and lists for whatever the server
     * returns.
     */
    @GET("sys/adv")
    fun getAdvInfo(): Observable<Entity<Any?>>

    /**
     * 上传文件：返回原文，result 中含 files.fileN.filePath
     */
    @POST("sys/common/upload")
    fun uploadFiles(@Body body: RequestBody): Observable<String>

    /**
     * Marks one message as read by id; the readFlag returned later by getPersonalMessageList is
     * what drives the unread styling in MessageAdapter.
     */
    @GET("sys/message/readFlag")
    fun updateReadFlag(@Query("id") id: String): Observable<Entity<Any?>>

    /**
     * 企业诉求
     */
    @GET("appeal/list")
    fun getCompanyAppealList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<Entity<Page<CompanyAppeal>>>

    /**
     * Takes a ready RequestBody, so the caller chooses the content type and encoding.
     */
    @POST("appeal/process")
    fun postAppealProcessInfo(@Body body: RequestBody): Observable<Entity<Any?>>

    @POST("appeal/evaluate")
    fun saveEvaluate(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<Entity<Any?>>

    /**
     * 选民留言
     */
    @GET("voterMessage/list")
    fun getVoterMessageList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<Entity<Page<VoterMessage>>>

    @GET("voterMessage/queryById")
    fun getVoterMessage(@Query("id") id: String): Observable<Entity<VoterMessage>>

    /**
     * 统计
     */
    @GET("statistics/enterpriseRegister")
    fun getEnterpriseRegisterStatistics(): Observable<Entity<Statistics>>

    /**
     * The first six statistics endpoints, from enterpriseRegister to productTrend, take no
     * parameters and share the Statistics result type; the category and handler endpoints return
     * lists, and appealEvaluate returns StatisticsEvaluate.
     */
    @GET("statistics/personalRegister")
    fun getPersonalRegisterStatistics(): Observable<Entity<Statistics>>

    @GET("statistics/appealSubmit")
    fun getAppealSubmitStatistics(): Observable<Entity<Statistics>>

    @GET("statistics/productPublish")
    fun getProductPublishStatistics(): Observable<Entity<Statistics>>

    @GET("statistics/enterpriseTrend")
    fun getEnterpriseTrendStatistics(): Observable<Entity<Statistics>>

    @GET("statistics/productTrend")
    fun getProductTrendStatistics(): Observable<Entity<Statistics>>

    /**
     * Pie data arrives as a plain list inside Entity, not wrapped in a Page.
     */
    @GET("statistics/appealCategories")
    fun getAppealCategoriesStatistics(): Observable<Entity<List<StatisticsPieData>>>

    @GET("statistics/appealHandler")
    fun getAppealHandlerStatistics(): Observable<Entity<List<StatisticsPieData>>>

    @GET("statistics/appealEvaluate")
    fun getAppealEvaluateStatistics(): Observable<Entity<StatisticsEvaluate>>

    /**
     * 版本更新：下载安装包（upgradeUrl 为完整地址）
     */
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Observable<ResponseBody>

    /**
     * appeal detail：诉求详情（含处理进度 processList、当前节点 currentProcessId）
     */
    @GET("appeal/queryById")
    fun getCompanyAppeal(@Query("id") id: String): Observable<Entity<CompanyAppeal>>

    /**
     * personal messages（mainarea）：当前用户的个人消息，分页（pageNo、pageSize）
     */
    @GET("sys/message/list")
    fun getPersonalMessageList(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<Entity<Page<PersonalMessage>>>

    /**
     * bind phone（mainarea）：第三方账号用短信验证码绑定手机号，成功后按登录返回
     */
    @POST("sys/thirdLogin/bindingThirdPhone")
    fun bindThirdPhone(@Body body: RequestBody): Observable<Entity<LoginResult>>
}
