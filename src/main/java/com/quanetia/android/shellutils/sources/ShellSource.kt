/*
 * Gives callers one object for shell, settings, ADB, storage and screen requests, forwarding each
 * call to the command object that owns it. The command collaborators come in through the
 * constructor, while the low-level runner is pulled from Koin on first use. Most members are
 * one-line delegations with no logic of their own. The two ADB-over-TCP switches are the
 * exception: they change a property and then restart the ADB daemon, in that order. Because the
 * forwarding is direct, return values and exceptions from a collaborator reach the caller
 * unchanged.
 */
package com.quanetia.android.shellutils.sources

import com.quanetia.android.core.sdk.sources.domain.ADBState
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.shellutils.usecases.interfaces.IAndroidActionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IButtonCommands
import com.quanetia.android.shellutils.usecases.interfaces.ICustomCommands
import com.quanetia.android.shellutils.usecases.interfaces.INetworkCommands
import com.quanetia.android.shellutils.usecases.interfaces.IPropertyCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.IUsbStorageCommands
import com.quanetia.android.shellutils.usecases.interfaces.IVisibilityCommands

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class ShellSource(
        private val androidActionCommands: IAndroidActionCommands,
        private val buttonCommands: IButtonCommands,
        private val customCommands: ICustomCommands,
        private val propertyCommands: IPropertyCommands,
        private val usbStorageCommands: IUsbStorageCommands,
        private val visibilityCommands: IVisibilityCommands,
        private val networkCommands: INetworkCommands
) : IShellSource, KoinComponent {

    /**
     * Resolved lazily by Koin's inject delegate, so the lookup happens on the first call that
     * touches it, not at construction. A Koin definition for IRunCommand must exist by then or
     * that first call fails.
     */
    private val runCommand: IRunCommand by inject()

    override fun executeCustomCommand(command: String): String {
        return runCommand.executeCustomCommand(command)
    }

    override fun runCommand(command: String) {
        return runCommand.runCommand(command)
    }

    override fun runCommandAsSu(command: String) {
        return runCommand.runCommandAsSu(command)
    }

    override fun runCommandResultString(command: String): String {
        return runCommand.runCommandResultString(command)
    }

    override fun isVisibleLightDevice(): Boolean = runCommand.isVisibleLightDevice()

    override fun getDevice(): QuaneTiaDevice = runCommand.getDevice()

    override fun openAndroidTimeSettings() = androidActionCommands.openAndroidTimeSettings()

    override fun openAndroidDeverloperOptions() = androidActionCommands.openAndroidDeverloperOptions()

    override fun openAndroidLauncher() = androidActionCommands.openAndroidLauncher()

    override fun openAndroidWifiSettings() = androidActionCommands.openAndroidWifiSettings()

    override fun openAndroidEthernetSettings() = androidActionCommands.openAndroidEthernetSettings()

    override fun openAndroidMobileNetworkSettings() = androidActionCommands.openAndroidMobileNetworkSettings()

    override fun getAdbState(): ADBState = androidActionCommands.getAdbState()

    override fun launchExternalApp(appPackage: String) = androidActionCommands.launchExternalApp(appPackage)

    override fun reboot() = buttonCommands.reboot()

    override fun powerOff() = buttonCommands.powerOff()

    override fun customCommand(command: String) = customCommands.customCommand(command)

    override fun stopAdb() = customCommands.stopAdb()

    override fun startAdb() = customCommands.startAdb()

    override fun enablePowerOff(enable: Boolean) = propertyCommands.enablePowerOff(enable)

    override fun isAdbRunning(): Boolean = propertyCommands.isAdbRunning()

    override fun getAdbPort(): Int = propertyCommands.getAdbPort()

    /**
     * Writes the property first and only then restarts adbd through stopAdb and startAdb, so the
     * daemon starts again after the setting is in place. Restarting before the write would bring
     * it back up under the previous mode.
     */
    override fun enableAdbOverTcp() {
        propertyCommands.enableAdbOverTcp()
        stopAdb()
        startAdb()
    }

    /**
     * Mirrors enableAdbOverTcp with the same write-then-restart order, ending with adbd started
     * again rather than left stopped.
     */
    override fun disableAdbOverTcp() {
        propertyCommands.disableAdbOverTcp()
        stopAdb()
        startAdb()
    }

    override fun setHostName(hostName: String) = propertyCommands.setHostName(hostName)

    override fun getHostName(): String = propertyCommands.getHostName()

    override fun getUsbStoragePath(): String = usbStorageCommands.getUsbStoragePath()

    override fun isUsbStorageConnected(): Boolean = usbStorageCommands.isUsbStorageConnected()

    override fun showSystemUI() = visibilityCommands.showSystemUI()

    override fun hideSystemUI() = visibilityCommands.hideSystemUI()
}
