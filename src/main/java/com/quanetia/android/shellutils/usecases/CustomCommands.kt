/*
 * Passes raw commands and adbd stop and start requests to the shell runner, with no checking and
 * no result returned.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context

import com.quanetia.android.shellutils.usecases.interfaces.IAndroidActionCommands
import com.quanetia.android.shellutils.usecases.interfaces.ICustomCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand

class CustomCommands(
    private val context: Context,
    private val exec: IRunCommand,
    private val androidActionCommands: IAndroidActionCommands,
) : ICustomCommands {
    override fun customCommand(command: String) {
        exec.runCommand(command)
    }
    
    /**
     * stop and start are init service commands, so these only succeed if the runner's shell is
     * allowed to control adbd.
     */
    override fun stopAdb() {
        exec.runCommand("stop adbd")
    }
    
    override fun startAdb() {
        exec.runCommand("start adbd")
    }
}
