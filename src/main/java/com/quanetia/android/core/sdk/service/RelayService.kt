/*
 * Exposes the relay provider as a singleton through RelayInterface, forwarding each interface
 * method to it unchanged, and adds shortcuts that fix the relay index: 0 for the plain on, off and
 * timed relay calls, 2 for the alarm calls. No state is kept here; every call reads
 * abstractProvider from AbstractService, so that provider must be ready before any method runs.
 * Nothing is caught, so provider exceptions reach the caller, unlike PrinterService.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.RelayInterface
import com.quanetia.android.core.interfaces.RelayProvider

object RelayService : AbstractService<RelayProvider>(), RelayInterface {

    // Relay index 0 is the main relay, index 2 the alarm
    fun onWithDurationRelay1(duration: Int) {
        on(0, duration)
    }

    /**
     * Same as onWithDurationRelay1 but on index 2; duration goes to the provider as is, so its
     * unit and what happens when it ends are up to the provider.
     */
    fun onWithDurationAlamr(duration: Int) {
        on(2, duration)
    }

    /**
     * true switches index 2 on with no duration, false switches it off.
     */
    fun swichAlarm(status: Boolean) {
        if (status) on(2) else off(2)
    }

    /**
     * These no-argument forms overload the index-taking interface methods below and always act on
     * index 0.
     */
    fun on() {
        on(0)
    }

    fun off() {
        off(0)
    }

    override fun on(index: Int, duration: Int) {
        abstractProvider.on(index, duration)
    }

    override fun on(index: Int) {
        abstractProvider.on(index)
    }

    override fun off(index: Int) {
        abstractProvider.off(index)
    }

    override fun getButton1Status(): Boolean {
        return abstractProvider.getButton1Status()
    }

    override fun getButton2Status(): Boolean {
        return abstractProvider.getButton2Status()
    }

    override fun getSensor1Status(): Boolean {
        return abstractProvider.getSensor1Status()
    }

    override fun getSensor2Status(): Boolean {
        return abstractProvider.getSensor2Status()
    }

    override fun getAlarmKey(): Boolean {
        return abstractProvider.getAlarmKey()
    }

    override fun enableLed(status: Boolean): Boolean {
        return abstractProvider.enableLed(status)
    }

    override fun getADValue(): Int {
        return abstractProvider.getADValue()
    }

    override fun enableInfraRed(status: Boolean): Boolean {
        return abstractProvider.enableInfraRed(status)
    }

    /**
     * Reads pass the provider's null through, so callers must handle a null array as well as an
     * empty one.
     */
    override fun readWiegandInData(): ByteArray? {
        return abstractProvider.readWiegandInData()
    }

    override fun sentWiegandData(data: ByteArray): Boolean {
        return abstractProvider.sentWiegandData(data)
    }

    override fun readRS232OneData(): ByteArray? {
        return abstractProvider.readRS232OneData()
    }

    override fun readRS232TwoData(): ByteArray? {
        return abstractProvider.readRS232TwoData()
    }

    override fun readRS485Data(): ByteArray? {
        return abstractProvider.readRS485Data()
    }

    /**
     * Baud rate, data bits, stop bits and parity reach the provider as raw Ints with no range
     * check here; the Boolean result is the provider's own.
     */
    override fun configRS232One(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean {
        return abstractProvider.configRS232One(baudrate, databits, stopbits, parity)
    }

    override fun configRS232Two(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean {
        return abstractProvider.configRS232Two(baudrate, databits, stopbits, parity)
    }

    override fun configRS485(baudrate: Int, databits: Int, stopbits: Int, parity: Int): Boolean {
        return abstractProvider.configRS485(baudrate, databits, stopbits, parity)
    }

    override fun sentRS232OneData(data: ByteArray): Boolean {
        return abstractProvider.sentRS232OneData(data)
    }

    override fun sentRS232TwoData(data: ByteArray): Boolean {
        return abstractProvider.sentRS232TwoData(data)
    }

    override fun sentRS485Data(data: ByteArray): Boolean {
        return abstractProvider.sentRS485Data(data)
    }
}
