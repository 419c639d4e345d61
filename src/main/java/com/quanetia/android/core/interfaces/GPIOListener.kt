package com.quanetia.android.core.interfaces

/**
 * Interface to notify the implementing class about GPIO events
 * the implementing class must be registered to a GPIOReceiver!
 */
interface GPIOListener {
    /**
     * Update the implementing class about boolean GPIO changes
     *
     * @param gpio the GPIO for which the state has changed
     * @param gpioState the state of the GPIO
     */
    fun onGPIOStatusChange(gpio: GPIO, gpioState: Boolean)

    /**
     * Send a GPIO value to the implementing class
     *
     * @param gpio the GPIO for which the value has changed
     * @param gpioValue the value of the GPIO
     */
    fun onGPIOValueChange(gpio: GPIO, gpioValue: Int)
}
