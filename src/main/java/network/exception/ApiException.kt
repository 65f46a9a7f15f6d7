package network.exception

/**
 * 服务器返回的业务错误：返回体中 success 为 false 时由 MyGsonConverterFactory 抛出
 */
class ApiException(val code: Int, message: String?) : RuntimeException(message)
