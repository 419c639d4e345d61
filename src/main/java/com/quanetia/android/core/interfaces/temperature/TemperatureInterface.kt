/*
 * Key string and contract for reading a temperature that may be null.
 */
package com.quanetia.android.core.interfaces.temperature

interface TemperatureInterface {

    companion object Functions {
        const val GET_TEMPERATURE = "temperature-get"
    }

    fun getTemperature(): Float?
}
