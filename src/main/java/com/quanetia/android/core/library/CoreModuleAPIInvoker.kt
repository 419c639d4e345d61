package com.quanetia.android.core.library

import com.quanetia.android.core.interfaces.decode
import com.quanetia.android.core.library.serialization.deserialize
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method

/**
 * Calls [method] on [coreModule], turning each String parameter into the method's parameter type:
 * numbers and booleans are parsed, byte arrays are Base64, other types are serialized instances.
 */
class CoreModuleAPIInvoker(private val coreModule: CoreModule, private val method: Method) {

    init {
        method.isAccessible = true
    }

    @Throws(Exception::class)
    fun invokeMethod(params: Array<String>?): Any? {
        val types = method.parameterTypes
        val values = params ?: emptyArray()
        if (values.size != types.size) {
            throw IllegalArgumentException("${method.name} takes ${types.size} parameters, got ${values.size}")
        }
        val args = Array(types.size) { convert(values[it], types[it]) }
        try {
            return method.invoke(coreModule, *args)
        } catch (e: InvocationTargetException) {
            throw (e.targetException as? Exception ?: e)
        }
    }

    private fun convert(value: String, type: Class<*>): Any? = when (type) {
        String::class.java -> value
        Int::class.javaPrimitiveType, Int::class.javaObjectType -> value.toInt()
        Long::class.javaPrimitiveType, Long::class.javaObjectType -> value.toLong()
        Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> value.toBooleanStrict()
        Float::class.javaPrimitiveType, Float::class.javaObjectType -> value.toFloat()
        Double::class.javaPrimitiveType, Double::class.javaObjectType -> value.toDouble()
        ByteArray::class.java -> value.decode()
        else -> value.deserialize<Any?>()
    }

    override fun toString(): String = "${coreModule.javaClass.simpleName}.${method.name}"
}
