package com.quanetia.android.core.interfaces.temperature

import com.quanetia.android.core.interfaces.AbstractProvider
import com.quanetia.android.core.library.Provider
import com.quanetia.android.core.interfaces.temperature.TemperatureInterface.Functions.GET_TEMPERATURE

class TemperatureProvider(provider: Provider) : AbstractProvider(provider), TemperatureInterface {
    /**
     * The result is null when provider returns null or the provider returns no value.
     */
    override fun getTemperature(): Float? = provider?.invoke(GET_TEMPERATURE) as Float?
}
