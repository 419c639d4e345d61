/*
 * Kills running processes whose names carry the app family's prefix, except for a fixed set of
 * kept packages. Process ids and names come from ActivityManager, and each kill is a shell kill
 * command run through IRunCommand.
 */
package com.quanetia.android.shellutils.usecases

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import com.quanetia.android.shellutils.usecases.interfaces.IKillCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand

class KillCommands(
    private var app: Application,
    private val exec: IRunCommand
) : IKillCommands {

    companion object {
        /**
         * Each pattern must match the whole process name, so a secondary process named like a kept
         * package plus ":service" does not match and is killed.
         */
        private val PACKAGES_NOT_KILL = setOf(
                Regex("com\\.zkteco\\.android\\.tna\\.launcherv2$"),
                Regex("com\\.zkteco\\.android\\.core$"),
                Regex("com\\.zkteco\\.android\\.webserver$"),
                Regex("com\\.quanetia\\.android\\.pushservice$")
        )
    }

    override fun killProcess(pid: Int) {
        val command = "kill $pid"
        exec.runCommand(command)
    }

    override fun killQuanetiaApps() {
        (app.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager)
            .runningAppProcesses.map { it.pid to it.processName }
            .forEach {
                // Processes without the name substring are left alone.
                if (!it.second.contains("com.quanetia"))
                    return@forEach

                // A process is killed only if its name contains "com.quanetia" and matches no kept
                // package.
                if (PACKAGES_NOT_KILL.none { pck -> pck.matches(it.second) })
                    killProcess(it.first)
            }
    }
}
