/*
 * Declares shell execution: runCommand and runCommandAsSu return nothing, while
 * runCommandResultString and executeCustomCommand return the command's result as a String. It also
 * exposes the device descriptor and a visible-light flag.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import java.io.IOException

interface IRunCommand {

    fun getDevice(): QuaneTiaDevice

    fun isVisibleLightDevice(): Boolean

    @Throws(IOException::class, InterruptedException::class)
    fun executeCustomCommand(command: String): String

    @Throws(IOException::class, InterruptedException::class)
    fun runCommandAsSu(command: String)

    @Throws(IOException::class, InterruptedException::class)
    fun runCommand(command: String)

    @Throws(IOException::class, InterruptedException::class)
    fun runCommandResultString(command: String): String

}
