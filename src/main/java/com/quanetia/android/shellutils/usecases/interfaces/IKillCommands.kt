/*
 * Declares killing one process by its integer pid and a no-argument kill call, both able to throw
 * IOException or InterruptedException.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import java.io.IOException

interface IKillCommands {

    @Throws(IOException::class, InterruptedException::class)
    fun killProcess(pid: Int)

    @Throws(IOException::class, InterruptedException::class)
    fun killQuanetiaApps()

}
