/*
 * Declares reboot and power-off, neither of which declares checked exceptions.
 */
package com.quanetia.android.shellutils.usecases.interfaces

interface IButtonCommands {

    fun reboot()

    fun powerOff()

}
