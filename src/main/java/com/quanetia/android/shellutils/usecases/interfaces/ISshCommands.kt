/*
 * Declares SSH server control, key generation from a password, key deletion and copying generated
 * keys to a path; only sshKeygen suspends, so only it needs a coroutine caller.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import java.io.IOException

interface ISshCommands {

    @Throws(IOException::class, InterruptedException::class)
    fun enableSshServer(enable: Boolean)

    @Throws(IOException::class, InterruptedException::class)
    suspend fun sshKeygen(password: String)

    @Throws(IOException::class, InterruptedException::class)
    fun deleteSshKeys()

    @Throws(IOException::class, InterruptedException::class)
    fun copyGeneratedKeys(path: String)
}
