/*
 * Requests a reboot or power-off by sending a broadcast with a custom action string from the given
 * Context. The shutdown itself is left to whatever receiver handles those actions, and no result
 * or failure comes back to the caller.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context
import android.content.Intent

import com.quanetia.android.shellutils.usecases.interfaces.IAndroidActionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IButtonCommands

class ButtonCommands(
    private val context: Context,
    private val androidActionCommands: IAndroidActionCommands
) : IButtonCommands {

    private val CUSTOM_POWER_OFF_ACTION: String = "com.quanetia.android.action.POWER_OFF"
    private val CUSTOM_REBOOT_ACTION = "com.quanetia.android.action.REBOOT"

    override fun reboot() {
        this.context.sendBroadcast(Intent(this.CUSTOM_REBOOT_ACTION))
    }

    override fun powerOff() {
        this.context.sendBroadcast(Intent(this.CUSTOM_POWER_OFF_ACTION))
    }
}
