/*
 * Dispatches calls by string function name to the methods of registered modules that carry a
 * CoreModuleAPI annotation. add binds each annotated name to an invoker for that module, and
 * invokeFunction looks the name up and forwards params to that invoker. remove unbinds only the
 * names that the module owns. load needs coreModuleProvider to be assigned first, since it is
 * lateinit.
 */
package com.quanetia.android.core.library

import android.content.Context
import android.util.Log
import java.lang.reflect.Method

object CoreModuleManager {
    private val coreModules = LinkedHashSet<CoreModule>()
    /**
     * Maps each bound function name to the invoker that calls it; functionOwners holds the owning
     * module under the same keys, and bind and unbind update both maps together.
     */
    private val functionMapper = mutableMapOf<String, CoreModuleAPIInvoker>()
    private val functionOwners = mutableMapOf<String, CoreModule>()
    lateinit var coreModuleProvider: CoreModuleProvider

    fun add(coreModule: CoreModule) {
        bindFunctions(coreModule)
        coreModules.add(coreModule)
    }

    fun remove(coreModule: CoreModule) {
        unbindFunctions(coreModule)
        coreModules.remove(coreModule)
    }

    @Throws(Exception::class)
    fun invokeFunction(function: String, params: Array<String>?): Any? {
        // An unbound name throws FunctionNotFoundException, and so does a name whose module was
        // removed.
        val invoker = functionMapper[function] ?: throw FunctionNotFoundException("Unknown function $function")
        return invoker.invokeMethod(params)
    }

    fun load(context: Context) {
        coreModuleProvider.instantiateCoreModules(context)
    }

    private fun <K, V> MutableMap<K, V>.removeAll(keys: Iterable<K>) {
        for (key in keys) remove(key)
    }

    private fun getCoreModuleAPI(method: Method): CoreModuleAPI? {
        return method.getAnnotation(CoreModuleAPI::class.java)
    }

    private fun getCoreModuleAPIs(coreModule: CoreModule): Map<String, Method> {
        val methods = coreModule.javaClass.declaredMethods
        val methodsWithAnnotations = methods.filter { getCoreModuleAPI(it) != null }
        // associateBy keeps the last method when two declared methods in one class carry the same
        // function name.
        val methodsWithFunctionAnnotation = methodsWithAnnotations.associateBy { getCoreModuleAPI(it)!!.function }
        return methodsWithFunctionAnnotation
    }

    // A function name stays bound to the first module that registered it
    @Synchronized
    private fun bindFunctions(coreModule: CoreModule) {
        val coreModuleAPIMethods = getCoreModuleAPIs(coreModule)
        for ((key, method) in coreModuleAPIMethods) {
            val mappedInvoker = functionMapper[key]
            if (mappedInvoker == null) {
                functionMapper[key] = CoreModuleAPIInvoker(coreModule, method)
                functionOwners[key] = coreModule
            } else {
                Log.w(mappedInvoker::class.java.simpleName, "WARNING: function $key not bound, already mapped to invoker $mappedInvoker")
            }
        }
    }

    @Synchronized
    private fun unbindFunctions(coreModule: CoreModule) {
        val coreModuleAPIMethods = getCoreModuleAPIs(coreModule)
        // Identity comparison keeps a name that another module bound first: if A and B both
        // declare "x", removing B leaves A's binding in place.
        val ownedKeys = coreModuleAPIMethods.keys.filter { functionOwners[it] === coreModule }
        functionMapper.removeAll(ownedKeys)
        functionOwners.removeAll(ownedKeys)
    }
}
