/*
 * Runs Retrofit's package-private service-interface check through reflection, making the method
 * accessible first, and rethrows what the check itself throws instead of the reflective wrapper.
 */
package app.net.retrofit

/**
 * Retrofit 自身的服务接口校验（retrofit2.Utils.validateServiceInterface，包内可见，故经反射调用）
 */
object ServiceValidator {

    fun <T> validateServiceInterface(service: Class<T>) {
        val validate = Class.forName("retrofit2.Utils").getDeclaredMethod("validateServiceInterface", Class::class.java)
        validate.isAccessible = true
        try {
            validate.invoke(null, service)
        } catch (e: java.lang.reflect.InvocationTargetException) {
            throw e.targetException
        }
    }
}
