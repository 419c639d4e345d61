package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.util.Log

class GPIOReceiver(private val gpioListener: GPIOListener) : AbstractBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != action) {
            return
        }
        val gpio = intent.getSerializableExtra(GPIO_PIN) as GPIO?
        if(gpio == null) {
            return
        }

        when(gpio) {
            GPIO.AD_VALUE -> {
                val value = intent.getIntExtra(GPIO_VALUE, 0)
                Log.d(this.javaClass.simpleName, "Receive GPIO Broadcast, gpio = $gpio, value = $value")
                gpioListener.onGPIOValueChange(gpio, value)
            }
            else -> {
                val state = intent.getBooleanExtra(GPIO_STATE, false)
                Log.d(this.javaClass.simpleName, "Receive GPIO Broadcast, gpio = $gpio, state = $state")
                gpioListener.onGPIOStatusChange(gpio, state)
            }
        }

    }

    override val action : String
        get() = ACTION_GPIO_STATE

    companion object {
        /**
         * the key of the Extra containing the GPIO value (Int)
         */
        const val GPIO_VALUE = "gpio-value"

        /**
         * the key of the Extra containing the GPIO identifier
         */
        const val GPIO_PIN = "gpio-pin"

        /**
         * the key of the Extra containing the GPIO state (Boolean)
         */
        const val GPIO_STATE = "gpio-state"

        /**
         * the action to send to notify [GPIOListener.onGPIOStatusChange]
         */
        const val ACTION_GPIO_STATE = "com.quanetia.android.core.GPIO_STATE"
    }
}
