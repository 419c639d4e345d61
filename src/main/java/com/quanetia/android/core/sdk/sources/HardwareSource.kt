/*
 * Answers capability and version questions by reading keys through SettingsService, and forwards
 * ADB, power, UI and settings-screen actions to the injected IShellSource. A Boolean capability
 * comes either from a stored Boolean with false as default, or from a string key that counts as
 * present when its value is not the text none. Nothing is cached: each call reads the settings
 * again, so answers follow later changes. The USB and skill-update checks go through the
 * GetQuaneTiaDevice use case instead of the shell.
 */
package com.quanetia.android.core.sdk.sources

import android.content.Context
import android.content.pm.PackageManager

import com.quanetia.android.core.interfaces.SettingsInterface
import com.quanetia.android.core.sdk.service.SettingsService
import com.quanetia.android.core.sdk.sources.domain.ADBState
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.shellutils.sources.IShellSource
import com.quanetia.android.shellutils.usecases.GetQuaneTiaDevice

import java.nio.charset.Charset

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

// Reads the device's hardware capabilities from the core settings and delegates
// system actions to the shell source.
class HardwareSource(private val context: Context, private val shell: IShellSource) : IHardwareSource,
    KoinComponent {
    /**
     * Resolved lazily by Koin on first use. Each call to quaneTiaDevice() runs the use case.
     */
    private val quaneTiaDevice by inject<GetQuaneTiaDevice>()
    override fun areLightsSupported(): Boolean {
        // The cast throws ClassCastException if the stored value is not a Boolean; it cannot meet
        // null, because SettingsService.get falls back to the non-null default false.
        return SettingsService.get(SettingsInterface.CommonKeys.LIGHTS_SUPPORTED.key, false) as Boolean
    }

    override fun deviceHasMobileNetwork(): Boolean {
        // Compares with none instead of casting, so any stored value other than that text means
        // present; for example a stored reader name gives true, while a missing key yields the
        // default none and so false.
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_3G.key , "none") != "none"
    }

    override fun deviceHasFP(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_FP.key , "none") != "none"
    }

    override fun getFPName(): String {
        // Reads the same key as deviceHasFP, so none here means no reader; a stored value that is
        // not a String makes the cast throw.
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_FP.key , "none") as String
    }

    override fun deviceHasRFID(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_RFID.key , "none") != "none"
    }

    override fun getRFIDName(): String {
        // Same key as deviceHasRFID, with the same none default and cast rule as getFPName.
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_RFID.key , "none") as String
    }

    override fun deviceHasGpsLocationFeature(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_LOCATION_GPS_FEATURE.key , false) as Boolean
    }

    override fun deviceHasNetworkLocationFeature(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_LOCATION_NETWORK_FEATURE.key , false) as Boolean
    }

    override fun deviceHasRelay(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_RELAY.key , false) as Boolean
    }

    override fun deviceHasFaceRecognition(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.DEVICE_FACE_RECOGNITION.key , false) as Boolean
    }

    override fun serialNumber(): String {
        // With no serial stored the result is the text 0, not null or empty.
        return SettingsService.get(SettingsInterface.CommonKeys.SERIAL_NUMBER.key , "0") as String
    }


    override fun getSkilIdVersion(): String {
        return SettingsService.get("silkid-version", "0.0.0.0") as String
    }

    override fun getMcuVersion(): String {
        var mcuVersion =
            SettingsService.get(SettingsInterface.CommonKeys.MCU.key, "0.0.0")
        if (mcuVersion != null) {
            // The MCU value may be stored either as raw bytes or as a String; bytes are decoded as
            // UTF-8 before the cast, and any other type makes the cast throw.
            if(mcuVersion is ByteArray)
                mcuVersion = String(mcuVersion, Charset.forName("UTF-8"))
            return mcuVersion as String
        }
        return ""
    }

    override fun getRFIDModuleVersion(): String? {
        // The default is null, so a missing version returns null, which the String? cast accepts.
        return SettingsService.get(SettingsInterface.CommonKeys.RFID_MODULE_VERSION.key, null) as String?
    }

    override fun getCoreServiceVersion(): String? {
        // This version comes from the installed package named below through PackageManager, not
        // from settings; a missing package or any other exception gives null.
        val pm: PackageManager = context.packageManager
        return try {
            var pInfo = pm.getPackageInfo(
                "com.quanetia.android.core", 0
            )
            "${pInfo.versionName}"
        } catch (e: Exception) {
            null
        }
    }

    override fun deviceHasTemperatureSensor(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.TEMPERATURE_SENSOR.key , false) as Boolean
    }

    override fun deviceHasFaceMaskDetection(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.FACEMASK_DETECTION.key , false) as Boolean
    }

    override fun deviceHasIRModule(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.IR_MOUDULE.key , false) as Boolean
    }

    override fun deviceHasQRBarReader(): Boolean {
        return SettingsService.get(SettingsInterface.CommonKeys.QRBAR_READER.key , false) as Boolean
    }

    override fun showSystemUI() {
        // The UI, ADB, settings-screen and power actions below forward to the shell source without
        // catching, so its failures reach the caller.
        shell.showSystemUI()
    }

    override fun hideSystemUI() {
        shell.hideSystemUI()
    }

    override fun stopAdb() {
        shell.stopAdb()
    }

    override fun startAdb() {
        shell.startAdb()
    }

    override fun openAndroidTimeSettings() {
        shell.openAndroidTimeSettings()
    }

    override fun openAndroidDeverloperOptions() {
        shell.openAndroidDeverloperOptions()
    }

    override fun openAndroidLauncher() {
        shell.openAndroidLauncher()
    }

    override fun openAndroidWifiSettings() {
        shell.openAndroidWifiSettings()
    }

    override fun openAndroidEthernetSettings() {
        shell.openAndroidEthernetSettings()
    }

    override fun openAndroidMobileNetworkSettings() {
        shell.openAndroidMobileNetworkSettings()
    }

    override fun getAdbState(): ADBState {
        // ADB state is asked of the shell on each call; this class keeps no copy of it.
        return shell.getAdbState()
    }

    override fun launchExternalApp(appPackage: String) {
        shell.launchExternalApp(appPackage)
    }

    override fun getDevice(): QuaneTiaDevice {
        return shell.getDevice()
    }

    override fun executeCustomCommand(command: String): String {
        // Returns whatever text the shell source produces for the command, with no checking of the
        // command here.
        return shell.executeCustomCommand(command)
    }

    override fun isAdbRunning(): Boolean {
        return shell.isAdbRunning()
    }

    override fun getAdbPort(): Int {
        // The port comes from the shell source on each call, just as isAdbRunning does.
        return shell.getAdbPort()
    }

    override fun enableAdbOverTcp() {
        return shell.enableAdbOverTcp()
    }

    override fun disableAdbOverTcp() {
        return shell.disableAdbOverTcp()
    }

    override fun reboot() {
        return shell.reboot()
    }

    override fun powerOff() {
        return shell.powerOff()
    }

    /**
     * Asks the injected GetQuaneTiaDevice use case, not the shell source that getDevice() uses.
     */
    override fun hasDeviceUsb(): Boolean {
        return quaneTiaDevice().hasDeviceUsb()
    }

    override fun canUpdateSkillVersion(): Boolean {
        // Asked of the device the use case returns, so the answer can differ from what getDevice
        // reports through the shell source.
        return quaneTiaDevice().canUpdateSkillVersion()
    }
}
