/*
 * Defines a string-keyed settings store with set, get and remove, the common key names as an enum,
 * and the function names SettingsProvider sends to a Provider for each operation.
 */
package com.quanetia.android.core.interfaces

interface SettingsInterface {
    /**
     * The methods take plain strings, so callers pass CommonKeys.X.key; for example,
     * CommonKeys.LOGIN.key gives "login".
     */
    enum class CommonKeys(val key: String) {
        DEVICE_FACE_RECOGNITION("device-face-recognition"),
        DEVICE_NAME("device-info-name"),
        DEVICE_RFID("device-info-rfid"),
        DEVICE_FP("device-info-fp"),
        DEVICE_3G("device-info-3g"),
        DEVICE_RELAY("device-info-relay"),
        DEVICE_LOCATION_GPS_FEATURE("device-location-gps"),
        DEVICE_LOCATION_NETWORK_FEATURE("device-location-network"),
        LOGIN("login"),
        ADB_STATE("adb_state_key"),
        RFID_TYPE("rfid-type"),
        FIRMWARE_VERSION("firmware-version"),
        SERIAL_NUMBER("serial-number"),
        MCU("mcu"),
        MAC("mac"),
        RFID_MODULE_VERSION("rfid-module-version"),
        FIRST_TIME("first-time"),
        TEMPERATURE_SENSOR("temperature-sensor"),
        FACEMASK_DETECTION("facemask-detection"),
        QRBAR_READER("qr-reader"),
        IR_MOUDULE("ir-module"),
        LIGHTS_SUPPORTED("lights-shupported"),

        DATABASE_UPDATE_ACTIONS("db-update-actions"),
    }

    /**
     * Because set is an operator, callers can write settings[key] = value.
     */
    operator fun set(key: String, value: Any?)
    fun get(key: String, defValue: Any?): Any?
    fun remove(key: String)

    /**
     * SettingsProvider sends these as the first argument of Provider.invoke.
     */
    companion object {
        //functions
        const val SETTING_SET = "setting-set"
        const val SETTING_GET = "setting-get"
        const val SETTING_REMOVE = "setting-remove"
    }
}
