/*
 * Forwards temperature reads to the provider, returning its Float? unchanged, null included.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.temperature.TemperatureInterface
import com.quanetia.android.core.interfaces.temperature.TemperatureProvider

object TemperatureService: AbstractService<TemperatureProvider>(), TemperatureInterface {
    override fun getTemperature(): Float? {
        return abstractProvider.getTemperature()
    }
}
