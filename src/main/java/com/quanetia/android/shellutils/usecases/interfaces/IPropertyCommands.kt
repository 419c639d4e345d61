/*
 * Declares property controls: switching ADB over TCP on or off, reading whether ADB runs and on
 * which port, allowing power-off, and setting or reading the host name. Several members declare
 * IllegalAccessException and InvocationTargetException, which java.lang.reflect invocation throws.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import java.io.IOException
import java.lang.reflect.InvocationTargetException

interface IPropertyCommands {

    @Throws(IOException::class, IllegalAccessException::class, InterruptedException::class, InvocationTargetException::class)
    fun enableAdbOverTcp()

    @Throws(IOException::class, IllegalAccessException::class, InterruptedException::class, InvocationTargetException::class)
    fun disableAdbOverTcp()

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun isAdbRunning(): Boolean

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getAdbPort(): Int

    @Throws(IOException::class, InterruptedException::class)
    fun enablePowerOff(enable: Boolean)

    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun setHostName(hostName: String)
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    fun getHostName(): String

    /**
     * Both constants are Strings while getAdbPort returns Int, so comparing them needs a
     * conversion, e.g. getAdbPort().toString() == DEFAULT_ADB_PORT.
     */
    companion object {
        val DEFAULT_ADB_PORT = "5555"
        val DISABLE_ADB_PORT = "-1"
    }


}
