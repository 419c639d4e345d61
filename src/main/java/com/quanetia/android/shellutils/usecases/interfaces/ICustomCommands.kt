/*
 * Declares starting and stopping ADB and running an arbitrary command string, each able to throw
 * IOException or InterruptedException to Java callers.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import java.io.IOException

interface ICustomCommands {

    @Throws(IOException::class, InterruptedException::class)
    fun startAdb()

    @Throws(IOException::class, InterruptedException::class)
    fun stopAdb()

    @Throws(IOException::class, InterruptedException::class)
    fun customCommand(command: String)

}
