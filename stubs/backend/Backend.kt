// Stands in for the app's backend server: serves every path of network.ApiManage on 127.0.0.1 from stubs/backend/data.json.
package backend

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.solrotra.commonlibrary.util.Constants
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.random.Random

/**
 * 后台替身：内存数据由 data.json 载入，登录发 token，之后的请求凭 X-Access-Token（缺少或无效时 HTTP 401）。
 * 失败返回 {"success":false,"code":...,"message":...}；请求在一个分发线程上依次处理。
 */
object Backend {
    private val gson = Gson()
    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
    private var server: HttpServer? = null
    private var base = ""
    private lateinit var db: JsonObject
    private val tokens = ConcurrentHashMap<String, JsonObject>()
    private val thirdTokens = ConcurrentHashMap<String, JsonObject>()
    private val smsCodes = ConcurrentHashMap<String, String>()
    private val smsLog = ConcurrentHashMap<String, String>()
    private val files = ConcurrentHashMap<String, ByteArray>()
    private val pushBindings = ConcurrentHashMap<String, String>()
    private val failures = ConcurrentHashMap<String, String>()
    @Volatile private var lastHeaders = Headers()

    /** Starts the server once (per class loader) and puts its base URL into Constants.BASE_HOST. */
    @JvmStatic
    @Synchronized
    fun start(): String {
        if (server == null) {
            db = JsonParser.parseString(File("stubs/backend/data.json").readText()).asJsonObject.also { seed(it) }
            db.getAsJsonObject("files").entrySet().forEach { (name, data) -> files[name] = Base64.getDecoder().decode(data.asString) }
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/api/") { handle(it) }
                start()
            }
            base = "http://127.0.0.1:${server!!.address.port}/api/"
        }
        Constants.BASE_HOST = base
        return base
    }

    /** The last code sent to this mobile, as the SMS gateway's log shows it. */
    @JvmStatic
    fun lastSmsCode(mobile: String): String? = smsLog[mobile]

    /** A header of the last request received. */
    @JvmStatic
    fun lastHeader(name: String): String? = lastHeaders.getFirst(name)

    /** The user a push registration id is bound to (sys/jpush/bind, sys/jpush/register), as the server keeps it. */
    @JvmStatic
    fun pushBinding(registrationId: String): String? = pushBindings[registrationId]

    /** Makes this the latest version in memory: sys/version/check offers it and sys/common/static/ serves its APK. */
    @JvmStatic
    fun publishVersion(versionCode: Int, versionName: String, versionInfo: String, forceUpdate: Int, apk: ByteArray) {
        val file = "glhtcs-$versionName.apk"
        db.add("version", gson.toJsonTree(mapOf("versionCode" to versionCode, "versionName" to versionName,
            "versionInfo" to versionInfo, "forceUpdate" to forceUpdate, "file" to file)))
        files[file] = apk
    }

    /** The next request to this path fails with this message (a server-side error the app has to show). */
    @JvmStatic
    fun failNext(path: String, message: String) {
        failures[path] = message
    }

    private class Fail(val code: Int, message: String, val http: Int) : Exception(message)

    private fun fail(message: String, code: Int = 500, http: Int = 200): Nothing = throw Fail(code, message, http)

    private fun ok(result: Any?, message: String = "操作成功") =
        mapOf("success" to true, "code" to 200, "message" to message, "result" to result)

    private fun handle(ex: HttpExchange) {
        lastHeaders = ex.requestHeaders
        var status = 200
        val out: Any = try {
            route(ex, ex.requestURI.path.removePrefix("/api/"))
        } catch (e: Exception) {
            val f = e as? Fail ?: Fail(500, e.toString(), 500)
            status = f.http
            mapOf("success" to false, "code" to f.code, "message" to f.message)
        }
        val bytes = out as? ByteArray ?: gson.toJson(out).toByteArray()
        ex.responseHeaders.add("Content-Type", if (out !is ByteArray) "application/json;charset=UTF-8"
            else if (ex.requestURI.path.startsWith("/api/sys/message/page/")) "text/html;charset=UTF-8" else "application/octet-stream")
        ex.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }

    private fun route(ex: HttpExchange, path: String): Any {
        val q = ex.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val raw = ex.requestBody.readBytes()
        val b by lazy { JsonParser.parseString(String(raw, Charsets.UTF_8)).asJsonObject }
        val seg = path.split('/')
        failures.remove(path)?.let { fail(it) }
        when {
            path == "sys/login" -> return ok(login(users().find { it.s("username") == b.s("username") }) {
                if (it.s("password") != b.s("password")) fail("用户名或密码错误")
            })
            path == "sys/sms" -> {
                val mobile = b.s("mobile").orEmpty()
                if (users().none { it.s("mobile") == mobile }) fail("该手机号未开通账户，获取验证码失败")
                smsCodes[mobile] = "%06d".format(Random.nextInt(1_000_000))
                smsLog[mobile] = smsCodes[mobile]!!
                return ok(null, "短信发送成功")
            }
            path == "sys/smsLogin" -> {
                val mobile = b.s("mobile").orEmpty()
                return ok(login(users().find { it.s("mobile") == mobile }) {
                    if (smsCodes[mobile] == null || smsCodes[mobile] != b.s("captcha")) fail("验证码错误")
                    smsCodes.remove(mobile)
                })
            }
            // bind phone: 短信验证码核对后把微信账号（thirdUserUuid）绑到该手机号的用户上，并登录
            path == "sys/thirdLogin/bindingThirdPhone" -> {
                val mobile = b.s("mobile").orEmpty()
                val uuid = b.s("thirdUserUuid") ?: fail("缺少第三方账号")
                return ok(login(users().find { it.s("mobile") == mobile }) {
                    if (smsCodes[mobile] == null || smsCodes[mobile] != b.s("captcha")) fail("验证码错误")
                    smsCodes.remove(mobile)
                    (it.getAsJsonObject("third") ?: JsonObject().also { t -> it.add("third", t) }).addProperty("wechat_open", uuid)
                })
            }
            path.startsWith("sys/thirdLogin/getLoginUser/") ->
                return ok(login(thirdTokens.remove(seg[3]) ?: fail("第三方登录已失效，请重新授权")) {})
            path.startsWith("sys/thirdLogin/") -> {
                val uuid = b.s("thirdUserUuid") ?: fail("缺少第三方账号")
                val user = users().find { it.getAsJsonObject("third")?.s(seg[2]) == uuid } ?: return ok(mapOf("loginFlag" to false))
                val token = UUID.randomUUID().toString()
                thirdTokens[token] = user
                return ok(mapOf("loginFlag" to true, "token" to token))
            }
            path == "sys/version/check" -> {
                val v = db.getAsJsonObject("version")
                return ok(mapOf("upgrade" to (v.n("versionCode") > (q["versionCode"]?.toIntOrNull() ?: 0)),
                    "upgradeUrl" to base + "sys/common/static/" + v.s("file"), "versionName" to v.s("versionName"),
                    "versionInfo" to v.s("versionInfo"), "forceUpdate" to v.n("forceUpdate")))
            }
            path == "sys/adv" -> return ok(db.getAsJsonObject("adv").deepCopy().apply { addProperty("url", base + "sys/common/static/" + s("url")) })
            path.startsWith("sys/common/static/") -> return files[seg.last()] ?: fail("文件不存在", 404, 404)
            // personal messages: 网页消息的页面
            path.startsWith("sys/message/page/") ->
                return arr("messages").find { it.s("id") == seg.last() }?.s("page")?.toByteArray() ?: fail("页面不存在", 404, 404)
        }
        val user = tokens[ex.requestHeaders.getFirst("X-Access-Token").orEmpty()] ?: fail("Token失效，请重新登录", 401, 401)
        val appeals = arr("appeals")
        return when (path) {
            "sys/permission/getUserPermission" -> {
                val role = role(user)
                ok(mapOf("auth" to role.getAsJsonArray("auth").map { mapOf("action" to it.asString) },
                    "menu" to role.getAsJsonObject("menu").entrySet().map { (p, c) ->
                        mapOf("path" to p, "children" to c.asJsonArray.map { mapOf("path" to it.asString) })
                    }))
            }
            "sys/jpush/bind", "sys/jpush/register" -> {
                pushBindings[q["registrationId"] ?: fail("缺少registrationId")] = q["userId"] ?: "0"
                ok(null)
            }
            "sys/common/upload" -> upload(ex, raw)
            // personal messages: 当前用户的消息，按标题、内容搜索（keywords），新的在前，分页
            "sys/message/list" -> ok(page(q, arr("messages").filter { it.s("user") == user.s("id") }, "title", "content") { message(it) })
            "sys/message/readFlag" -> {
                val m = arr("messages").find { it.s("id") == q["id"] && it.s("user") == user.s("id") } ?: fail("消息不存在", 404)
                m.addProperty("readFlag", 1)
                ok(m)
            }
            // appealStatus：列表类型（ListType 的 code）；status：诉求状态（筛选），不传为不限
            "appeal/list" -> {
                val status = q["status"]?.toIntOrNull() ?: -1
                val mine = departs(user).map { it.s("departName")!! }
                ok(page(q, appeals.filter { a ->
                    val nodes = a.getAsJsonArray("nodes").map { it.asJsonObject }
                    val open = nodes.lastOrNull { it.n("status") != 2 }
                    when (q["appealStatus"]?.toIntOrNull()) {
                        0 -> a.n("status") == 0  // 诉求初筛：新提交的诉求
                        1 -> open != null && open.n("processType") in 1..2 && open.s("deptName") in mine  // 待审批：本单位的审批节点
                        2 -> open != null && open.n("processType") == 0 && open.s("deptName") in mine  // 待处理：本单位的处理节点
                        3 -> nodes.any { n ->  // 待阅：推送给我或抄送本单位
                            n.getAsJsonArray("pushRecipients")?.any { it.asString == user.s("id") } == true ||
                                mine.any { n.s("pushDeptNames").orEmpty().contains(it) }
                        }
                        4 -> nodes.any { it.s("handler") == user.s("id") }  // 已处理：我处理过的
                        else -> true  // 诉求列表、筛选
                    } && (status < 0 || a.n("status") == status)
                }, "companyName", "appealTitle", "appealContent") { appeal(it) })
            }
            "appeal/process" -> {
                need(user, "app:appeal:agreehandler")
                val a = find("appeals", b.s("appealId"))
                val nodes = a.getAsJsonArray("nodes")
                val cur = nodes.last().asJsonObject
                if (a.n("status") >= 2 || cur.n("status") == 2 || cur.s("id") != b.s("currentNode")) {
                    val sent = nodes.map { it.asJsonObject }.find { it.s("id") == b.s("currentNode") }
                    fail(if (sent?.n("handleType") == 1) "该诉求已流转至${sent?.s("nextDeptName")}" else "该诉求已被处理", 1000)
                }
                val agree = b.n("whetherAgree")
                cur.addProperty("status", 2)
                cur.addProperty("handler", user.s("id"))
                cur.addProperty("opinion", b.s("opinion"))
                cur.addProperty("whetherAgree", agree)
                a.addProperty("status", if (agree == 1) 1 else 3)
                if (agree == 1) nodes.add(JsonObject().apply {
                    addProperty("id", UUID.randomUUID().toString())
                    addProperty("processType", 0)
                    addProperty("handleType", 0)
                    addProperty("status", 0)
                    addProperty("deptName", departs(user).first().s("departName"))
                    addProperty("createTime", LocalDateTime.now().format(TIME))
                })
                ok(null, "提交成功")
            }
            "appeal/evaluate" -> {
                need(user, "app:appeal:modify:evaluate")
                val a = find("appeals", b.s("id"))
                if (a.n("status") != 2) fail("诉求尚未答复，不能评价")
                if (b.n("evaluate") !in 1..3) fail("请选择满意度")
                a.addProperty("evaluate", b.n("evaluate"))
                a.addProperty("evaluateContent", b.s("evaluateContent").orEmpty())
                ok(null, "评价成功")
            }
            // appeal detail
            "appeal/queryById" -> ok(appeal(find("appeals", q["id"])))
            "voterMessage/list" -> {
                // type 0: 给我的留言，1: 公共留言（未指定代表），2: 所有留言（需 /app/voterMessage/list/all），不传: 我能看到的全部；toMe=1: 只要给我的
                val all = role(user).getAsJsonObject("menu").getAsJsonArray("/app/voterMessage/list")?.any { it.asString == "/app/voterMessage/list/all" } == true
                val type = q["type"]?.toIntOrNull()
                if (type == 2 && !all) fail("暂无权限", 428)
                val list = arr("voterMessages").filter {
                    val mine = it.s("to") == user.s("id")
                    when (type) { 0 -> mine; 1 -> it.s("to") == null; 2 -> true; else -> all || mine || it.s("to") == null }
                }.filter { q["toMe"] != "1" || it.s("to") == user.s("id") }
                ok(page(q, list, "title", "content", "userName") { voter(it) })
            }
            "voterMessage/queryById" -> ok(voter(find("voterMessages", q["id"])))
            "statistics/enterpriseRegister", "statistics/enterpriseTrend" -> ok(stats(dates("enterprises")))
            "statistics/personalRegister" -> ok(stats(dates("persons")))
            "statistics/productPublish", "statistics/productTrend" -> ok(stats(dates("products")))
            // 日均一栏为诉求答复率 = 已答复 / 诉求总数
            "statistics/appealSubmit" -> ok(stats(dates("appeals"), appeals.count { it.n("status") == 2 }.toDouble() / appeals.size.coerceAtLeast(1)))
            "statistics/appealCategories" -> ok(db.getAsJsonArray("categories").mapIndexed { i, c ->
                pie(c.asString, appeals.count { it.n("appealType") == i }, appeals.size)
            }.filter { it["value"] != 0 })
            "statistics/appealHandler" -> appeals.count { it.n("status") >= 2 }.let {
                ok(listOf(pie("已处理", it, appeals.size), pie("未处理", appeals.size - it, appeals.size)))
            }
            "statistics/appealEvaluate" -> ok(mapOf("fcmy" to appeals.count { it.n("evaluate") == 1 },
                "my" to appeals.count { it.n("evaluate") == 2 }, "bmy" to appeals.count { it.n("evaluate") == 3 }))
            else -> fail("接口不存在", 404, 404)
        }
    }

    private fun login(user: JsonObject?, check: (JsonObject) -> Unit): Map<String, Any?> {
        if (user == null) fail("该用户不存在，请联系管理员开通")
        when (user.s("status")) {
            "frozen" -> fail("该用户已冻结")
            "cancelled" -> fail("该用户已注销")
        }
        check(user)
        val token = UUID.randomUUID().toString()
        tokens[token] = user
        return mapOf("token" to token, "postName" to db.getAsJsonObject("posts").s(user.s("post")!!), "departs" to departs(user),
            "userInfo" to mapOf("id" to user.s("id"), "username" to user.s("username"), "avatar" to user.s("avatar")))
    }

    private fun upload(ex: HttpExchange, raw: ByteArray): Any {
        val boundary = ex.requestHeaders.getFirst("Content-Type").orEmpty().substringAfter("boundary=", "").ifEmpty { fail("请以 multipart 上传") }
        val saved = linkedMapOf<String, Any>()
        String(raw, Charsets.ISO_8859_1).split("--$boundary").forEach { part ->
            val head = part.substringBefore("\r\n\r\n")
            val fileName = Regex("filename=\"([^\"]*)\"").find(head)?.groupValues?.get(1) ?: return@forEach
            val name = UUID.randomUUID().toString() + "." + fileName.substringAfterLast('.', "bin")
            files[name] = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
            saved[Regex("name=\"([^\"]*)\"").find(head)!!.groupValues[1]] = mapOf("filePath" to base + "sys/common/static/" + name)
        }
        if (saved.isEmpty()) fail("没有收到文件")
        return mapOf("success" to true, "code" to 200, "message" to "上传成功", "files" to saved)
    }

    /** Filters by startDate/endDate (yyyyMMdd or yyyy-MM-dd) and keywords, newest first, then cuts page pageNo of pageSize. */
    private fun page(q: Map<String, String>, list: List<JsonObject>, vararg fields: String, view: (JsonObject) -> Any): Map<String, Any> {
        val from = q["startDate"].orEmpty().filter(Char::isDigit)
        val to = q["endDate"].orEmpty().filter(Char::isDigit)
        val kw = q["keywords"].orEmpty()
        val hits = list.filter { o ->
            val day = o.s("createTime")!!.take(10).filter(Char::isDigit)
            (from.isEmpty() || day >= from) && (to.isEmpty() || day <= to) && fields.any { o.s(it).orEmpty().contains(kw) }
        }.sortedByDescending { it.s("createTime") }
        val no = (q["pageNo"]?.toIntOrNull() ?: 1).coerceAtLeast(1)
        val size = (q["pageSize"]?.toIntOrNull() ?: 10).coerceAtLeast(1)
        return mapOf("records" to hits.drop((no - 1) * size).take(size).map(view), "total" to hits.size, "current" to no, "size" to size)
    }

    private fun appeal(a: JsonObject) = a.deepCopy().apply {
        val nodes = remove("nodes").asJsonArray.map { it.asJsonObject }
        addProperty("appealType_dictText", db.getAsJsonArray("categories")[a.n("appealType")].asString)
        addProperty("appealStatus", a.n("status"))
        addProperty("startTime", a.s("createTime"))
        if (a.n("status") >= 2) addProperty("endTime", nodes.last().s("createTime"))
        addProperty("currentProcessId", nodes.lastOrNull { it.n("status") != 2 }?.s("id"))
        add("processList", gson.toJsonTree(nodes.map { n ->
            n.deepCopy().apply {
                addProperty("startTime", n.s("createTime"))
                n.s("handler")?.let { add("handler", gson.toJsonTree(person(it))) }
                n.getAsJsonArray("pushRecipients")?.let { add("pushRecipients", gson.toJsonTree(it.map { id -> person(id.asString) })) }
            }
        }))
    }

    /** A personal message as the app reads it; one with a page gets its address as url. */
    private fun message(m: JsonObject) = m.deepCopy().apply {
        remove("user")
        remove("page")?.let { addProperty("url", base + "sys/message/page/" + m.s("id")) }
    }

    private fun voter(v: JsonObject) = v.deepCopy().apply {
        s("to")?.let { id -> addProperty("toUserName", users().first { it.s("id") == id }.s("realname")) }
        getAsJsonArray("subFiles")?.forEach { it.asJsonObject.addProperty("url", base + "sys/common/static/" + it.asJsonObject.s("url")) }
    }

    private fun person(id: String) = users().first { it.s("id") == id }.let {
        mapOf("userId" to id, "realName" to it.s("realname"), "dept" to departs(it).first().s("departName"))
    }

    /** Total, daily average (or the given rate), last 7 days against the 7 before, today against yesterday, and the last 7 days. */
    private fun stats(dates: List<LocalDate>, average: Double? = null): Map<String, Any> {
        val today = LocalDate.now()
        fun inDays(from: Long, to: Long) = dates.count { ChronoUnit.DAYS.between(it, today) in to..from }.toDouble()
        fun ratio(now: Double, before: Double) = if (before == 0.0) (if (now > 0) 1.0 else 0.0) else (now - before) / before
        val days = (dates.minOrNull()?.let { ChronoUnit.DAYS.between(it, today) } ?: 0) + 1
        return mapOf("total" to dates.size.toDouble(), "average" to (average ?: (dates.size.toDouble() / days)),
            "huanbiWeek" to ratio(inDays(6, 0), inDays(13, 7)), "huanbiDay" to ratio(inDays(0, 0), inDays(1, 1)),
            "tableList" to (6L downTo 0L).map { mapOf("date" to today.minusDays(it).toString(), "value" to inDays(it, it).toInt()) })
    }

    private fun pie(text: String, value: Int, total: Int) =
        mapOf("text" to text, "value" to value, "percent" to "${if (total == 0) 0 else Math.round(value * 100.0 / total)}%")

    private fun need(user: JsonObject, action: String) {
        if (role(user).getAsJsonArray("auth").none { it.asString == action }) fail("暂无权限", 428)
    }

    /** Turns each record's "ago" (days before today) and "at" (HH:mm) into its createTime. */
    private fun seed(e: JsonElement) {
        if (e.isJsonArray) e.asJsonArray.forEach { seed(it) }
        if (!e.isJsonObject) return
        val o = e.asJsonObject
        o.remove("ago")?.let { o.addProperty("createTime", "${LocalDate.now().minusDays(it.asLong)} ${o.remove("at")?.asString ?: "09:30"}:00") }
        o.entrySet().forEach { seed(it.value) }
    }

    private fun users() = arr("users")
    private fun arr(key: String) = db.getAsJsonArray(key).map { it.asJsonObject }
    private fun find(key: String, id: String?) = arr(key).find { it.s("id") == id } ?: fail("记录不存在", 404)
    private fun role(user: JsonObject) = db.getAsJsonObject("roles").getAsJsonObject(user.s("role"))
    private fun departs(user: JsonObject) = user.getAsJsonArray("departs").map { id -> arr("departs").first { it.s("id") == id.asString } }
    private fun dates(key: String) = arr(key).map { LocalDate.parse(it.s("createTime")!!.take(10)) }
    private fun JsonObject.s(key: String): String? = get(key)?.takeUnless { it.isJsonNull }?.asString
    private fun JsonObject.n(key: String): Int = get(key)?.takeUnless { it.isJsonNull }?.asInt ?: 0
}
