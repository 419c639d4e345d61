/*
 * Reads and writes Android system properties. At construction it looks up the static get and set
 * methods of android.os.SystemProperties by reflection. ADB, TCP port and host name calls go
 * through those methods, while power-off is changed by running setprop as superuser.
 */
package com.quanetia.android.shellutils.usecases

import com.quanetia.android.shellutils.usecases.interfaces.IPropertyCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import java.lang.reflect.Method

class PropertyCommands(
    private val exec: IRunCommand
) : IPropertyCommands {
    var clazz: Class<*>? = null
    var getMethod: Method? = null
    var setMethod: Method? = null

    /**
     * If any lookup fails, the exception is swallowed and the missing methods stay null. getProp
     * and setProp then return null, so reads fall back to their defaults and writes do nothing.
     */
    init {
        try {
            clazz = Class.forName("android.os.SystemProperties")
            getMethod = clazz?.getDeclaredMethod("get", String::class.java)
            setMethod = clazz?.getDeclaredMethod(
                "set",
                String::class.java,
                String::class.java
            )
        } catch (ex: Exception) {

        }
    }

    override fun enablePowerOff(enable: Boolean) {
        if (enable) {
            exec.runCommandAsSu("setprop android.os.poweroff enable")
        } else {
            exec.runCommandAsSu("setprop android.os.poweroff disable")
        }
    }

    /**
     * The receiver is null because get is static, and its returned value is cast to String.
     */
    private fun getProp(property: String) = getMethod?.invoke(null, property)?.let {
        return@let it as String
    }

    /**
     * Callers here ignore what this returns.
     */
    private fun setProp(property: String, value: String) = setMethod?.invoke(null, property, value)?.let {
        return@let it as String
    }

    /**
     * An unreadable property gives null, which is not "running", so this returns false.
     */
    override fun isAdbRunning(): Boolean = getProp("init.svc.adbd") == "running"


    /**
     * Returns -1 when unreadable or unset (""). Other non-numeric text throws NumberFormatException.
     */
    override fun getAdbPort(): Int {
        val adbPort = getProp("service.adb.tcp.port")
        // For example, a value of "5555" returns 5555, and null or "" returns -1.
        return if (adbPort.isNullOrEmpty()) -1
        else adbPort.toInt()
    }

    override fun enableAdbOverTcp() {
        setProp("service.adb.tcp.port", IPropertyCommands.DEFAULT_ADB_PORT)
    }

    override fun disableAdbOverTcp() {
        setProp("service.adb.tcp.port", IPropertyCommands.DISABLE_ADB_PORT)
    }

    override fun setHostName(hostName: String) {
        setProp("net.hostname", hostName)
    }

    override fun getHostName(): String {
        val hostName = getProp("net.hostname")
        // Falls back to "Unknown" when the property could not be read or is unset ("").
        return if (hostName.isNullOrEmpty()) "Unknown" else hostName
    }
}
