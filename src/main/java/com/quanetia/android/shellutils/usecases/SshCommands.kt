/*
 * Manages the SSH server and its key files by running superuser commands through IRunCommand.
 * Every method first checks the device and acts only on ZPAD_PLUS, and on any other device it does
 * nothing. The key pair is kept in /data/ssh. sshKeygen creates it, copyGeneratedKeys installs the
 * public half as authorized_keys and copies the private half to a chosen path, and deleteSshKeys
 * removes both files.
 */
package com.quanetia.android.shellutils.usecases

import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.ISshCommands

class SshCommands(
    private val exec: IRunCommand
) : ISshCommands {
    override fun enableSshServer(enable: Boolean) {
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS -> {
                if (enable) {
                    exec.runCommandAsSu("start sshd")
                } else {
                    exec.runCommandAsSu("stop sshd")
                }
            }
            else -> {
            }
        }
    }

    override fun deleteSshKeys() {
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS -> {
                exec.runCommandAsSu("rm /data/ssh/ssh_id_rsa")
                exec.runCommandAsSu("rm /data/ssh/ssh_id_rsa.pub")
            }
            else -> {
            }
        }
    }

    override suspend fun sshKeygen(password: String) {
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS -> {
                // The password is single-quoted so that spaces or shell characters in it stay
                // within one argument to -N.
                exec.runCommandAsSu("ssh-keygen -N ${shellQuote(password)} -f /data/ssh/ssh_id_rsa")
            }
            else -> {
            }
        }
    }

    override fun copyGeneratedKeys(path: String) {
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS -> {
                // Any authorized_keys file already there is replaced by the generated public key
                // alone.
                exec.runCommandAsSu("cp /data/ssh/ssh_id_rsa.pub /data/ssh/authorized_keys")
                // The -- ends option parsing, so a destination path beginning with "-" is treated
                // as a file name.
                exec.runCommandAsSu("cp -f -- /data/ssh/ssh_id_rsa ${shellQuote(path)}")
            }
            else -> {
            }
        }
    }

    /**
     * Each ' is closed, escaped and reopened, so it's becomes 'it'\''s'.
     */
    private fun shellQuote(value: String): String =
        "'" + value.replace("'", "'\\''") + "'"

}
