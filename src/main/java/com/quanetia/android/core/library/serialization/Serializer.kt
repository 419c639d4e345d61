/*
 * Converts values to and from strings or byte arrays; the Class overloads let callers name the
 * target type explicitly rather than have it inferred.
 */
package com.quanetia.android.core.library.serialization

interface Serializer {
    fun <T> getStringFromInstance(instance: T): String
    fun <T> getByteArrayFromInstance(instance: T): ByteArray
    fun setClassLoader(classLoader: ClassLoader)
    fun <T> getInstanceFromString(string: String): T
    fun <T> getInstanceFromString(clazz: Class<T>, string: String): T
    fun <T> getInstanceFromByteArray(byteArray: ByteArray): T
    fun <T> getInstanceFromByteArray(clazz: Class<T>, byteArray: ByteArray): T
}
