/*
 * Shows or hides the system status and navigation bars, with the mechanism chosen from the device
 * type that exec.getDevice() reports. Depending on the device, it sends `am broadcast` shell
 * commands, starts SystemUI or makes an activity-service call through the shell, or sends in-app
 * broadcasts with plain action strings. The return values of the commands are never checked.
 */
package com.quanetia.android.shellutils.usecases

import android.app.Application
import android.content.Intent
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.IVisibilityCommands

class VisibilityCommands(private val app: Application, private val exec: IRunCommand) : IVisibilityCommands {

    override fun showSystemUI() {
        setSystemUIVisibility(show = true)
    }

    override fun hideSystemUI() {
        setSystemUIVisibility(show = false)
    }

    private fun setSystemUIVisibilityZPADPlus(show: Boolean) {
        if (show) {
            exec.runCommand("am broadcast -a update.statusbar --ei status 1 -f 0x10000000")
        } else {
            // Hiding sends two broadcasts, while showing sends only the first one, with status 1.
            exec.runCommand("am broadcast -a update.statusbar --ei status 0 -f 0x10000000")
            exec.runCommand("am broadcast -a show.statusbar --ei status 0 -f 0x10000000")
        }
    }

    private fun setSystemUIVisibilityZPADPlus4G(show: Boolean) {
        if (show) {
            exec.runCommand("am broadcast -a com.android.quanetia.SHOW_NAVIGATION")
            exec.runCommand("am broadcast -a com.android.quanetia.SHOW_STATUS")
        } else {
            exec.runCommand("am broadcast -a com.android.quanetia.HIDE_NAVIGATION")
            exec.runCommand("am broadcast -a com.android.quanetia.HIDE_STATUS")
        }
    }


    private fun setSystemUIVisibilityGeneric(show: Boolean) {
        if (show) {
            exec.runCommand("am startservice -n com.android.systemui/.SystemUIService")
        } else {
            // Hiding uses a binder `service call` to the activity service, passing the SystemUI
            // package as a UTF-16 string argument; showing restarts the SystemUI service instead.
            exec.runCommand("service call activity 42 s16 com.android.systemui")
        }
    }

    private fun setSystemUIVisibilityRk3288(show: Boolean) {
        if (show) {
            // Both the plain and the prefixed action names are sent, so whichever receiver the
            // build registers can react.
            app.sendBroadcast(Intent("SHOW_NAVIGATION"))
            app.sendBroadcast(Intent("WATERWORLD_SHOW_STATUSBAR"))
            app.sendBroadcast(Intent("WATERWORLD_SHOW_NAVIBAR"))

            app.sendBroadcast(Intent("SHOW_STATUS"))
        } else {
            app.sendBroadcast(Intent("HIDE_NAVIGATION"))
            app.sendBroadcast(Intent("WATERWORLD_HIDE_STATUSBAR"))
            app.sendBroadcast(Intent("WATERWORLD_HIDE_NAVIBAR"))

            app.sendBroadcast(Intent("HIDE_STATUS"))
        }
    }

    private fun setSystemUIVisibility(show: Boolean) {
        // ULTIMA does nothing, RK3288 and G4_PRO share the broadcast path, and ZPAD and any
        // unlisted device use the generic shell path.
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS -> {
                setSystemUIVisibilityZPADPlus(show)
            }

            QuaneTiaDevice.ULTIMA -> {

            }

            QuaneTiaDevice.ZPAD -> {
                setSystemUIVisibilityGeneric(show)
            }

            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                setSystemUIVisibilityZPADPlus4G(show)
            }

            QuaneTiaDevice.RK3288 -> {
                setSystemUIVisibilityRk3288(show)
            }

            QuaneTiaDevice.G4_PRO -> {
                setSystemUIVisibilityRk3288(show)
            }

            else -> {
                setSystemUIVisibilityGeneric(show)
            }
        }
    }
}
