/*
 * Gives services a provider object that is built lazily on first access. The first type argument
 * of the subclass's direct generic superclass is instantiated through its constructor taking a
 * Provider, and the injected Provider is passed in. Any failure is logged, and a NoProvider is
 * used instead.
 */
package com.quanetia.android.core.sdk.service

import android.util.Log
import com.quanetia.android.core.interfaces.AbstractProvider
import com.quanetia.android.core.library.Provider
import java.lang.reflect.ParameterizedType
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AbstractService<out T : AbstractProvider> : KoinComponent {

    protected val provider : Provider by inject()

    // Instantiates the provider class given as the first type argument of the subclass
    @Suppress("UNCHECKED_CAST")
    val abstractProvider : T by lazy {
        try {
            val abstractServiceClass = this::class.java
            val genericSuperClassImplementation = abstractServiceClass.genericSuperclass as ParameterizedType
            // For FingerprintService, index 0 is FingerprintAlgorithmProvider; for GPIOService it
            // is NoProvider, which has no Provider constructor, so getConstructor throws and the
            // catch returns NoProvider().
            val providerClass = genericSuperClassImplementation.actualTypeArguments[0] as Class<T>
            return@lazy providerClass.getConstructor(Provider::class.java).newInstance(provider)
        }
        catch (e:Exception){
            Log.e(javaClass.simpleName,e.message.toString())
            return@lazy NoProvider() as T
        }
    }
}
