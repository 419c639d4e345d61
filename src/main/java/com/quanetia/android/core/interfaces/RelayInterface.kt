/*
 * Declares the relay, button, sensor, LED, infrared, Wiegand and serial port operations of a
 * device, together with the string function keys that name them. RelayProvider implements it by
 * passing one of those keys plus the method's arguments to a Provider, and each of its methods
 * uses exactly one key.
 */
package com.quanetia.android.core.interfaces

interface RelayInterface {

    //relay
    fun on(index: Int)
    fun off(index: Int)

    /**
     * RelayProvider passes index first and duration second under the ON_DURATION key, so whatever
     * handles that key must read them in that order.
     */
    fun on(index: Int, duration: Int)

    //buttons & sensors
    fun getButton1Status(): Boolean
    fun getButton2Status(): Boolean
    fun getSensor1Status(): Boolean
    fun getSensor2Status(): Boolean


    //AD Value
    fun getADValue(): Int

    //Alarm
    fun getAlarmKey(): Boolean

    //Led
    fun enableLed(status: Boolean): Boolean

    //Infrared
    fun enableInfraRed(status: Boolean): Boolean

    //Wiegand
    fun readWiegandInData(): ByteArray?

    fun sentWiegandData(data: ByteArray): Boolean

    //RS232
    fun readRS232OneData(): ByteArray?

    fun readRS232TwoData(): ByteArray?

    //RS485
    fun readRS485Data(): ByteArray?

    //RS232 config
    fun configRS232One(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean
    fun configRS232Two(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean

    //RS485 config
    fun configRS485(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean

    //RS232
    fun sentRS232OneData(data: ByteArray): Boolean
    fun sentRS232TwoData(data: ByteArray): Boolean

    //RS485
    fun sentRS485Data(data: ByteArray): Boolean

    /**
     * RelayProvider passes these strings as the first argument of Provider.invoke, so a key
     * changed here must also change wherever those invoke calls are handled; the spellings mix
     * hyphens and underscores and must be kept exactly as written.
     */
    companion object Functions {
        //functions
        const val ON = "relay-on"
        const val OFF = "relay-off"
        const val ON_DURATION = "relay-on-duration"
        const val BUTTON1 = "relay-button1"
        const val BUTTON2 = "relay-button2"
        const val SENSOR1 = "relay-sensor1"
        const val SENSOR2 = "relay-sensor2"
        const val READ_WIEGAND = "read_wiegand"
        const val READ_RS232_1 = "read-rs232-1"
        const val READ_RS232_2 = "read-rs232-2"
        const val READ_RS485 = "read-rs485"
        const val CONF_RS232_1 = "conf-rs232-1"
        const val CONF_RS232_2 = "conf-rs232-2"
        const val CONF_RS485 = "conf-rs485"
        const val WRITE_RS232_1 = "write-rs232-1"
        const val WRITE_RS232_2 = "write-rs232-2"
        const val WRITE_RS485 = "write-rs485"
        const val WRITE_WIEGAND = "write_wiegand"
        const val ADVALUE = "rela-ad"
        const val LED = "led"
        const val ALARM = "relay-alarm"
        const val INFRARED = "infrared"
    }
}
