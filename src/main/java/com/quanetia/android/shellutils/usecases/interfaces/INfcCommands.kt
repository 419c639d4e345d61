/*
 * Declares enabling and disabling NFC as suspend functions, so callers must invoke them from a
 * coroutine.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import java.io.IOException

interface INfcCommands {

    @Throws(IOException::class, InterruptedException::class)
    suspend fun enableNfc()

    @Throws(IOException::class, InterruptedException::class)
    suspend fun disableNfc()

}
