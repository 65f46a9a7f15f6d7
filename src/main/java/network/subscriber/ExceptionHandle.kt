/*
 * Turns any Throwable from a network call into a ResponseThrowable that carries a numeric code and
 * a user-facing message. ErrorConsumer runs this before passing errors on. handleException tests
 * the error type in order. HTTP errors are split by status, ApiException keeps its own code and
 * message, and ServerException and JSON parse failures map to the 500 code. Connection failures
 * and everything else map to the no-network code. Each branch logs, and both login-expiry paths
 * also call LoginUtil.tokenExpire.
 */
package network.subscriber

import android.util.Log

import com.solrotra.commonlibrary.util.Constants
import com.solrotra.commonlibrary.util.HTTPStatusEnum
import com.solrotra.commonlibrary.util.JsonData
import com.solrotra.commonlibrary.util.LogUtils
import com.solrotra.commonlibrary.util.LoginUtil
import com.solrotra.commonlibrary.util.StringUtil
import com.solrotra.commonlibrary.util.ViewStatusEnum
import com.google.gson.JsonParseException

import network.exception.ApiException

import retrofit2.HttpException

import java.net.ConnectException
import java.net.UnknownHostException

import javax.net.ssl.SSLHandshakeException

/**
 * 统一处理网络请求异常
 * 并且在这里过滤自己定义的错误
 * */
class ExceptionHandle {
    companion object {
        fun handleException(e: Throwable): ResponseThrowable {
            val ex: ResponseThrowable
            if (e is HttpException) {
                ex = ResponseThrowable(e)
                Log.e("ExceptionHandle", "newWork-" + e.code() + "：" + e.message)
                // Arms are tested top to bottom, so a 502 lands in the 500..600 range (600
                // included) and never reaches else. Only 401, 404 and 428 have fixed mappings, and
                // every other status takes else.
                when (e.code()) {
                    in 500..600 -> {
                        var msg = ""
                        // The body is read here to look for the token-expiry text, and unless that
                        // matches, the message is replaced below by the generic 500 text. string()
                        // consumes the body, so it can be read only once. When both keys exist,
                        // msg wins because it is checked second.
                        e.response().errorBody()?.let {
                            val jsonData = JsonData.create(it.string())
                            if (jsonData.has("message")) {
                                msg = jsonData.optString("message")
                            }
                            if (jsonData.has("msg")) {
                                msg = jsonData.optString("msg")
                            }
                            // An empty or missing text falls back to the unknown-error message, so
                            // the contains check below never sees a blank message once a body was
                            // present.
                            ex.message = msg.takeIf { !StringUtil.isEmpty(msg) } ?: "未知错误，请稍后重试"
                        }

                        // 5xx 且提示 Token 失效时按登录过期处理
                        if (LoginUtil.isLogin() && ex.message.contains("Token失效，请重新登录")) {
                            // Both conditions must hold. A logged-out user whose error shows this
                            // text gets the plain 500 mapping instead.
                            LogUtils.e("登录过期")
                            ex.code = HTTPStatusEnum.UNAUTHORISED.code
                            ex.message = "登录过期，请重新登录"
                            LoginUtil.tokenExpire()
                        } else {
                            ex.code = Constants.NET_NO_500
                            ex.message = ViewStatusEnum.NO_500.msg
                        }
                    }
                    401 -> {
                        // token过期
                        LogUtils.e("登录过期")
                        ex.code = HTTPStatusEnum.UNAUTHORISED.code
                        ex.message = "登录过期，请重新登录"
                        // 已登出（同一过期的另一个请求已处理）时不再弹窗
                        if (LoginUtil.isLogin()) LoginUtil.tokenExpire()
                    }
                    404 -> {
                        ex.code = Constants.NET_NO_404
                        ex.message = ViewStatusEnum.NO_404.msg
                    }
                    428 -> {
                        ex.code = Constants.NET_NO_PERMISSION
                        ex.message = ViewStatusEnum.NO_PERMISSION.msg
                    }
                    else -> {
                        // Unmapped statuses keep the HTTP code itself. For example, a 403 with
                        // body {"msg":"无权限"} gives code 403 and message 无权限, while a 403 with no
                        // error body is reported with the 404 code and message.
                        ex.code = e.code()
                        var msg = ""
                        e.response().errorBody()?.let {
                            val jsonData = JsonData.create(it.string())
                            if (jsonData.has("message")) {
                                msg = jsonData.optString("message")
                            }
                            if (jsonData.has("msg")) {
                                msg = jsonData.optString("msg")
                            }
                            ex.message = msg.takeIf { !StringUtil.isEmpty(msg) } ?: "未知错误，请稍后重试"
                        } ?: kotlin.run {
                            ex.code = Constants.NET_NO_404
                            ex.message = ViewStatusEnum.NO_404.msg
                        }
                    }
                }
                return ex
            } else if (e is ApiException) {
                //服务器返回的错误
                ex = ResponseThrowable(e)
                ex.code = e.code
                // A null or empty ApiException message falls back to the no-network text;
                // otherwise the message is copied unchanged.
                if (StringUtil.isEmpty(e.message)) {
                    ex.message = ViewStatusEnum.NO_NETWORK.msg
                } else {
                    ex.message = e.message!!
                }
                Log.e("ExceptionHandle", "ApiException：" + e.message)
                return ex
            } else if (e is ServerException) {
                //服务器返回的错误
                ex = ResponseThrowable(e)
                ex.code = Constants.NET_NO_500
                ex.message = ViewStatusEnum.NO_500.msg
                Log.e("ExceptionHandle", "ServerException：" + e.message)
                return ex
            } else if (e is JsonParseException) {
                ex = ResponseThrowable(e)
                ex.code = Constants.NET_NO_500
                ex.message = "数据解析错误，请稍后重试"
                Log.e("ExceptionHandle", "JsonParseException：" + e.message)
                return ex
            } else if (e is ConnectException || e is SSLHandshakeException || e is UnknownHostException) {
                //连接错误
                ex = ResponseThrowable(e)
                ex.code = Constants.NET_NO_NETWORK
                ex.message = ViewStatusEnum.NO_NETWORK.msg
                Log.e("ExceptionHandle", "ConnectException：" + e.message)
                return ex
            } else {
                // Any other throwable, such as a socket timeout, is also reported as no network.
                ex = ResponseThrowable(e)
                ex.code = Constants.NET_NO_NETWORK
                ex.message = ViewStatusEnum.NO_NETWORK.msg
                Log.e("ExceptionHandle", "NetException：" + e.message)
                return ex
            }
        }
    }

    /**
     * It has its own code and message fields, but handleException ignores both and reports the 500
     * code and message for it.
     */
    inner class ServerException : RuntimeException() {
        var code = 0
        override var message = ""
    }

    /**
     * Wraps the original throwable as its cause. code and message start as 0 and an empty string
     * and are set by handleException. Overriding message as a var makes Throwable.message
     * writable.
     */
    class ResponseThrowable : Exception {
        var code = 0
        override var message = ""

        constructor(throwable: Throwable) : super(throwable)
    }
}
