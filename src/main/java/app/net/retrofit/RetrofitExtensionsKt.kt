/*
 * Adds a Retrofit extension that builds a service proxy much like Retrofit's own create, except
 * that a method annotated with ServiceName can use its own base URL. The Retrofit members it needs
 * are non-public, so the proxy reaches them by reflection. It reads validateEagerly, asks the
 * internal platform about default interface methods, and loads the per-method service object. It
 * then overwrites that object's baseUrl field, builds an OkHttpCall and passes it through the
 * method's adapt step. A file-level variable keeps the first base URL seen.
 */
package app.net.retrofit

import okhttp3.HttpUrl
import retrofit2.Call
import retrofit2.Retrofit
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy

/**
 * Set only on the first createForBaseUrl call and never reset here, so calls on other Retrofit
 * instances leave the first value in place.
 */
private var originBaseUrl: HttpUrl? = null

/**
 * Overwrites a private field named baseUrl on target; getDeclaredField ignores inherited fields,
 * so it throws NoSuchFieldException if the runtime class itself declares no such field.
 */
private fun setBaseUrl(target: Any, httpUrl: HttpUrl) {
    val baseUrlField = target.javaClass.getDeclaredField("baseUrl")
    baseUrlField.isAccessible = true
    baseUrlField.set(target, httpUrl)
}

fun <T> Retrofit.createForBaseUrl(service: Class<T>): T {
    //保存原始的Retrofit的baseUrl
    if (originBaseUrl == null) {
        originBaseUrl = baseUrl()
    }
    ServiceValidator.validateServiceInterface(service)
    // When validateEagerly was set on the builder, the interface's methods are parsed now, so
    // errors show up when the proxy is created rather than on the first call.
    val validateEagerlyField = this.javaClass.getDeclaredField("validateEagerly")
    validateEagerlyField.isAccessible = true
    val validateEagerly = validateEagerlyField.getBoolean(this);

    if (validateEagerly) {
        val eagerlyValidateMethods = this.javaClass.getDeclaredMethod("eagerlyValidateMethods", Class::class.java)
        eagerlyValidateMethods.isAccessible = true
        eagerlyValidateMethods.invoke(this,service)
    }
    return Proxy.newProxyInstance(
        service.classLoader, arrayOf<Class<*>>(service),
        object : InvocationHandler {
            @Throws(Throwable::class)
            override fun invoke(proxy: Any, method: Method, args: Array<out Any>?): Any? {
                // If the method is a method from Object then defer to normal invocation.
                if (method.declaringClass == Any::class.java) {
                    // Object methods such as toString run on this handler object, not on the
                    // proxy.
                    return method.invoke(this, *(args ?: emptyArray()))
                } else {
                    // The platform lookups are repeated on every proxied call. Default interface
                    // methods run their own body instead of becoming HTTP calls.
                    val platformClass = Class.forName("retrofit2.Platform")
                    val get = platformClass.getDeclaredMethod("get")
                    get.isAccessible = true
                    val platform = get.invoke(null);
                    val isDefaultMethod = platformClass.getDeclaredMethod(
                        "isDefaultMethod", java.lang.reflect.Method::class.java
                    )
                    isDefaultMethod.isAccessible = true
                    val invokeDefaultMethod = platformClass.getDeclaredMethod(
                        "invokeDefaultMethod",
                        java.lang.reflect.Method::class.java,
                        Class::class.java,
                        Any::class.java,
                        Array<out Object>::class.java
                    )
                    invokeDefaultMethod.isAccessible = true
                    return if (isDefaultMethod.invoke(platform, method) as Boolean) {
                        invokeDefaultMethod.invoke(platform, method, service, proxy, args)
                    } else {
                        val loadServiceMethod =
                            this@createForBaseUrl.javaClass.getDeclaredMethod("loadServiceMethod", Method::class.java)
                        loadServiceMethod.isAccessible = true
                        val serviceMethod = loadServiceMethod.invoke(this@createForBaseUrl, method)

                        // Only annotated methods get a different base URL. An empty value throws,
                        // and a value HttpUrl cannot parse, such as one without a scheme, throws
                        // with the bad text in the message.
                        val annotation = method.getAnnotation(ServiceName::class.java)
                        if (annotation != null) {
                            if (annotation.value.isEmpty()) {
                                throw IllegalArgumentException("baseUrl == null")
                            }
                            val httpUrl = HttpUrl.parse(annotation.value)
                                ?: throw IllegalArgumentException("Illegal URL: " + annotation.value)
                            setBaseUrl(serviceMethod, httpUrl)
                        }
                        val okHttpCallClass = Class.forName("retrofit2.OkHttpCall")
                        val serviceMethodClass = Class.forName("retrofit2.ServiceMethod")
                        // The constructor is matched by its (ServiceMethod, Object[]) signature,
                        // and args is passed as-is, so a method with no arguments passes null.
                        val constructor = okHttpCallClass.getDeclaredConstructor(serviceMethodClass,Array<Object>::class.java);
                        constructor.isAccessible = true
                        val okHttpCall = constructor.newInstance(serviceMethod,args)
                        val adapt = serviceMethod.javaClass.getDeclaredMethod("adapt",Call::class.java)
                        adapt.isAccessible = true
                        adapt.invoke(serviceMethod,okHttpCall)
                    }
                }
            }
        }
    ) as T
}
