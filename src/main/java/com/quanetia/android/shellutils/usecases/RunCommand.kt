/*
 * Runs shell commands through Runtime.exec using the shell programs and parameters that the
 * injected device reports, both normal and superuser. Every public and internal runner passes a
 * shell, a parameter and the command text to runShell. runShell starts the process through
 * getProcess, reads stdout fully, drains stderr on a second thread, waits for the exit code, and
 * keeps stderr only when that code is nonzero. Most interface methods discard the
 * ShellCommandResult, while the internal ones return it.
 */
package com.quanetia.android.shellutils.usecases

import android.util.Log
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.shellutils.domain.IZKTecoDevice
import com.quanetia.android.shellutils.domain.ShellCommandResult
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand

class RunCommand(
    private val device: IZKTecoDevice
) : IRunCommand {
    override fun getDevice(): QuaneTiaDevice = device.device()

    /**
     * Only RK3288 counts as a visible-light device.
     */
    override fun isVisibleLightDevice(): Boolean = when (getDevice()) {
        QuaneTiaDevice.RK3288 -> true
        else -> false
    }

    /**
     * Returns only stdout. The exit code and stderr are dropped.
     */
    override fun executeCustomCommand(command: String): String =
        iRunCommand(command).output

    /**
     * With no superuser shell configured, the command runs in the normal shell instead.
     */
    override fun runCommandAsSu(command: String) {
        if (device.suShell().isNotEmpty()) {
            runShell(device.suShell(), device.suParam(), command)
        } else {
            runCommand(command)
        }
    }

    internal fun runCommandAsSu(vararg command: String): ShellCommandResult {
        return if (device.suShell().isNotEmpty()) {
            runShell(device.suShell(), device.suParam(), *command)
        } else {
            runCommand(*command)
        }
    }

    internal fun runCommand(vararg command: String): ShellCommandResult {
        return runShell(device.normalShell(), device.normalParam(), *command)
    }

    override fun runCommand(command: String) {
        runShell(device.normalShell(), device.normalParam(), command)
    }

    internal fun iRunCommand(command: String): ShellCommandResult {
        return runShell(device.normalShell(), device.normalParam(), command)
    }

    override fun runCommandResultString(command: String): String =
        runShell(device.normalShell(), device.normalParam(), command).output

    /**
     * Unlike runCommandAsSu, this does not check suShell, so an empty one reaches the sh -c branch
     * of getProcess.
     */
    internal fun runCommandSuResultString(command: String): String =
        runShell(device.suShell(), device.suParam(), command).output

    /**
     * commands holds the shell, then its parameter, then the command text, in that order, and
     * getProcess relies on the first element being the shell.
     */
    private fun runShell(vararg commands: String): ShellCommandResult =
        ShellCommandResult().also { result ->
            val process = getProcess(commands.asList())

            // Stderr is drained on its own thread so the child cannot block on a full stderr pipe.
            var stderrText = ""
            val stderrReader = Thread {
                stderrText = process.errorStream.bufferedReader().use { it.readText() }
            }.also { it.start() }

            // Stdout is read to its end before waitFor, so the child is never left blocked writing
            // into a full stdout pipe while this thread waits.
            process.inputStream.bufferedReader().use {
                result.output = it.readText()
            }

            process.waitFor()
            // The join makes sure stderrText holds the whole stderr before it is used below.
            stderrReader.join()
            result.exitCode = process.exitValue()

            if (result.exitCode != 0) {
                Log.e(
                    process.javaClass.simpleName,
                    "Error executing command: ${result.exitCode}"
                )

                // Stderr is kept only on a nonzero exit. Otherwise errorOutput keeps its default.
                result.errorOutput = stderrText
                if (result.errorOutput.isNotEmpty()) Log.e(
                    process.javaClass.simpleName,
                    "Text error executing command: ${result.errorOutput.replace("\n", " ")}"
                )
            }
        }

    /**
     * For example, an empty shell and parameter with "ls -l" join to "  ls -l", which the trim
     * turns into "ls -l" for sh -c.
     */
    private fun getProcess(commands : List<String>) : Process {
        return if (commands[0].isEmpty()) {
            // No shell on this device: the device's sh parses the command's quotes and ( … && … ).
            Runtime.getRuntime().exec(arrayOf("sh", "-c", commands.joinToString(" ").trim()))
        } else if (commands.size > 1) {
            // Runtime.exec(String) splits on whitespace and ignores quotes, so "su", "-c", "ls -l"
            // runs as the tokens su, -c, ls and -l.
            val command = commands.joinToString(" ")
            Runtime.getRuntime().exec(command)
        } else {
            Log.e(javaClass.simpleName, "Executing ${commands[0]}")
            Runtime.getRuntime().exec(commands[0])
        }
    }
}
