/*
 * Runtime-retained annotation holding one string value, placed on functions and on property
 * getters or setters.
 */
package app.net.retrofit

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.PROPERTY_SETTER)
@Retention(AnnotationRetention.RUNTIME)
@MustBeDocumented
annotation class ServiceName(val value: String)
