package com.quanetia.android.core.interfaces

/**
 * Enum listing the available GPIO values
 */
enum class GPIO {
        /**
         * trigger on device button 1 selection
         */
        BUTTON_1,
        /**
         * trigger on device button 2 selection
         */
        BUTTON_2,
        /**
         * trigger on sensor activity
         */
        SENSOR_1,
        /**
         * trigger on sensor activity
         */
        SENSOR_2,
        /**
         * trigger on activity on analog value
         */
        AD_VALUE,
        /**
         * trigger on device button alarm
         */
        ALARM_KEY
}
