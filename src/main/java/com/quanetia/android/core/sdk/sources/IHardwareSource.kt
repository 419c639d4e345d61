/*
 * Contract through which the SDK asks about device hardware and triggers system actions;
 * HardwareSource implements it from settings values and shell calls. Queries return plain values,
 * and nullable returns mark values that may be absent. Action methods return nothing, so their
 * effect must be checked through the matching query.
 */
package com.quanetia.android.core.sdk.sources

import com.quanetia.android.core.sdk.sources.domain.ADBState
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice

interface IHardwareSource {

    fun areLightsSupported(): Boolean
    fun deviceHasMobileNetwork(): Boolean
    fun deviceHasFP(): Boolean
    fun getFPName(): String
    fun deviceHasRFID(): Boolean
    fun getRFIDName(): String
    fun deviceHasGpsLocationFeature(): Boolean
    fun deviceHasNetworkLocationFeature(): Boolean
    fun deviceHasRelay(): Boolean
    fun deviceHasFaceRecognition(): Boolean
    fun serialNumber(): String
    fun getSkilIdVersion(): String
    /**
     * Declared nullable here, while HardwareSource narrows it to a non-null String and returns an
     * empty string only as its last branch.
     */
    fun getMcuVersion(): String?
    fun getRFIDModuleVersion(): String?

    fun getCoreServiceVersion(): String?
    fun deviceHasTemperatureSensor(): Boolean
    fun deviceHasFaceMaskDetection(): Boolean
    fun deviceHasIRModule(): Boolean
    fun deviceHasQRBarReader(): Boolean
    fun showSystemUI()
    fun hideSystemUI()
    fun stopAdb()

    fun startAdb()
    fun openAndroidTimeSettings()
    fun openAndroidDeverloperOptions()
    fun openAndroidLauncher()
    fun openAndroidWifiSettings()
    fun openAndroidEthernetSettings()
    fun openAndroidMobileNetworkSettings()
    fun getAdbState(): ADBState
    fun launchExternalApp(appPackage: String)
    fun getDevice(): QuaneTiaDevice
    fun executeCustomCommand(command: String): String
    fun isAdbRunning(): Boolean
    fun getAdbPort(): Int
    /**
     * Neither TCP call reports a result; isAdbRunning, getAdbState and getAdbPort can be read
     * afterwards to check the state.
     */
    fun enableAdbOverTcp()
    fun disableAdbOverTcp()
    fun reboot()
    fun powerOff()

    fun hasDeviceUsb(): Boolean
    fun canUpdateSkillVersion(): Boolean
}
