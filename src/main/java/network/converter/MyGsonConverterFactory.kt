/*
 * Plugs Gson into Retrofit in both directions. Request values are written as UTF-8 JSON bodies.
 * Each response body is read once as text, checked for a false success flag, and only then parsed
 * into the type the API method declares.
 */
package network.converter

import com.google.gson.Gson
import com.solrotra.commonlibrary.util.JsonData
import network.exception.ApiException
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * Gson 转换：请求对象写成 JSON，响应 JSON 读成接口声明的类型；业务失败的返回抛出 ApiException
 */
class MyGsonConverterFactory private constructor(private val gson: Gson) : Converter.Factory() {

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *> {
        // The type adapter is resolved once, when Retrofit asks for the converter, not again on
        // every response.
        val adapter = gson.getAdapter(com.google.gson.reflect.TypeToken.get(type))
        return Converter<ResponseBody, Any> { body ->
            val json = body.use { it.string() }
            val reply = JsonData.create(json)
            // success 为 false 的返回按业务错误抛出，交给 ExceptionHandle
            if (reply.has("success") && !reply.optBoolean("success")) {
                throw ApiException(reply.optInt("code"), reply.optString("message"))
            }
            adapter.fromJson(json)
        }
    }

    /**
     * Every request value, whatever its declared type, is written by Gson using that declared type
     * as JSON with a UTF-8 content type.
     */
    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody> {
        return Converter<Any, RequestBody> { value ->
            RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), gson.toJson(value, type))
        }
    }

    companion object {
        fun create(): MyGsonConverterFactory = MyGsonConverterFactory(Gson())
    }
}
