/*
 * Implements RelayInterface by forwarding each call to the Provider from AbstractProvider, with
 * the matching Functions key first and the method's own arguments after it. Getters and senders
 * cast the returned Any? to the declared type, so the Provider must return a Boolean, Int or
 * ByteArray as each method expects. Because provider is used with ?., a null provider yields null,
 * which makes the Boolean and Int casts throw while the ByteArray? reads just return null.
 */
package com.quanetia.android.core.interfaces

import com.quanetia.android.core.library.Provider

class RelayProvider(provider: Provider) : AbstractProvider(provider), RelayInterface {
    override fun on(index: Int) {
        // The result of invoke is ignored, so on and off return Unit whatever the provider
        // answers.
        provider?.invoke(RelayInterface.Functions.ON, index)
    }

    override fun off(index: Int) {
        provider?.invoke(RelayInterface.Functions.OFF, index)
    }

    override fun getButton1Status(): Boolean {
        // A result of any other type, for example an Int 1, throws ClassCastException instead of
        // being converted.
        return provider?.invoke(RelayInterface.Functions.BUTTON1) as Boolean
    }

    override fun getButton2Status(): Boolean {
        return provider?.invoke(RelayInterface.Functions.BUTTON2) as Boolean
    }

    override fun getSensor1Status(): Boolean {
        return provider?.invoke(RelayInterface.Functions.SENSOR1) as Boolean
    }

    override fun getSensor2Status(): Boolean {
        return provider?.invoke(RelayInterface.Functions.SENSOR2) as Boolean
    }

    override fun getADValue(): Int {
        // ADVALUE is the only key whose result is read back as Int.
        return provider?.invoke(RelayInterface.Functions.ADVALUE) as Int
    }

    override fun getAlarmKey(): Boolean {
        return provider?.invoke(RelayInterface.Functions.ALARM) as Boolean
    }

    override fun enableLed(status: Boolean): Boolean {
        return provider?.invoke(RelayInterface.Functions.LED, status) as Boolean
    }

    override fun enableInfraRed(status: Boolean): Boolean {
        return provider?.invoke(RelayInterface.Functions.INFRARED, status) as Boolean
    }

    override fun readWiegandInData(): ByteArray? {
        // The nullable cast accepts a null result, whether it comes from the provider or from a
        // null provider, and passes it on to the caller.
        return provider?.invoke(RelayInterface.Functions.READ_WIEGAND) as ByteArray?
    }

    override fun sentWiegandData(data: ByteArray): Boolean {
        return provider?.invoke(RelayInterface.Functions.WRITE_WIEGAND, data) as Boolean
    }

    override fun readRS232OneData(): ByteArray? {
        return provider?.invoke(RelayInterface.Functions.READ_RS232_1) as ByteArray?
    }

    override fun readRS232TwoData(): ByteArray? {
        return provider?.invoke(RelayInterface.Functions.READ_RS232_2) as ByteArray?
    }

    override fun readRS485Data(): ByteArray? {
        return provider?.invoke(RelayInterface.Functions.READ_RS485) as ByteArray?
    }

    override fun configRS232One(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean {
        // Arguments go out as baudrate, databits, stopbits, parity, so 9600, 8, 1, 0 becomes
        // invoke("conf-rs232-1", 9600, 8, 1, 0).
        return provider?.invoke(RelayInterface.Functions.CONF_RS232_1, baudrate, databits, stopbits, parity) as Boolean
    }

    override fun configRS232Two(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean {
        return provider?.invoke(RelayInterface.Functions.CONF_RS232_2, baudrate, databits, stopbits, parity) as Boolean
    }

    override fun configRS485(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean {
        return provider?.invoke(RelayInterface.Functions.CONF_RS485, baudrate, databits, stopbits, parity) as Boolean
    }

    override fun sentRS232OneData(data: ByteArray): Boolean {
        return provider?.invoke(RelayInterface.Functions.WRITE_RS232_1, data) as Boolean
    }

    override fun sentRS232TwoData(data: ByteArray): Boolean {
        return provider?.invoke(RelayInterface.Functions.WRITE_RS232_2, data) as Boolean
    }

    override fun sentRS485Data(data: ByteArray): Boolean {
        return provider?.invoke(RelayInterface.Functions.WRITE_RS485, data) as Boolean
    }

    override fun on(index: Int, duration: Int) {
        // Index comes before duration, so on(2, 500) sends invoke("relay-on-duration", 2, 500).
        provider?.invoke(RelayInterface.Functions.ON_DURATION, index, duration)
    }
}
