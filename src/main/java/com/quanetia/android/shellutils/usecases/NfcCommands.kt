/*
 * Switches NFC on or off by running `service call nfc` with a transaction number chosen from the
 * SDK level, through the supplied IRunCommand.
 */
package com.quanetia.android.shellutils.usecases

import android.os.Build
import com.quanetia.android.shellutils.usecases.interfaces.INfcCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand

class NfcCommands(
    private val exec: IRunCommand
) : INfcCommands {

    /**
     * On Android N and later this sends 8, on earlier releases 7, so enable and disable each use a
     * code one higher from N onward.
     */
    override suspend fun enableNfc() = nfcServiceCall(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 8
        else 7
    )

    override suspend fun disableNfc() = nfcServiceCall(
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) 7
        else 6
    )

    private suspend fun nfcServiceCall(value: Int) {
        val command = "service call nfc $value"
        exec.runCommand(command)
    }
}
