package com.quanetia.android.core.interfaces.temperature

import com.quanetia.android.core.interfaces.AbstractProvider
import com.quanetia.android.core.library.Provider

class TemperatureProvider(provider: Provider) : AbstractProvider(provider), TemperatureInterface {
    /**
     * The result is null when getProvider() returns null or the provider returns no value.
     */
    override fun getTemperature(): Float? = getProvider()?.invoke(GET_TEMPERATURE) as Float?
}
