/*
 * Opens Android system screens and other apps, choosing per QuaneTiaDevice between an explicit
 * intent, a package launch intent and a shell am start command. The device is read from the run
 * command object on each call. On ZPAD_PLUS_4G, visibilityCommands shows the system UI before most
 * screens open. ADB state is read through property commands, not through the shell. Activities are
 * started from the injected Context, so each built intent carries FLAG_ACTIVITY_NEW_TASK, or the
 * intent comes from PackageManager.
 */
package com.quanetia.android.shellutils.usecases

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.Intent.ACTION_MAIN
import android.content.Intent.CATEGORY_LAUNCHER
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.content.Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
import android.content.pm.PackageManager
import android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS
import android.provider.Settings.ACTION_DATE_SETTINGS
import android.provider.Settings.ACTION_WIFI_SETTINGS

import com.quanetia.android.core.sdk.sources.domain.ADBState
import com.quanetia.android.core.sdk.sources.domain.QuaneTiaDevice
import com.quanetia.android.shellutils.usecases.interfaces.IAndroidActionCommands
import com.quanetia.android.shellutils.usecases.interfaces.IPropertyCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.IVisibilityCommands

class AndroidActionCommands(
        private val context: Context,
        private val exec: IRunCommand,
        private var visibilityCommands: IVisibilityCommands,
        private val propertyCommands: IPropertyCommands,
) : IAndroidActionCommands {
    
    override fun openAndroidTimeSettings() {
        
        // On ZPAD_PLUS_4G the system UI is shown before the screen opens; every other device goes
        // straight to the intent.
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                visibilityCommands.showSystemUI()
            }
            else -> {}
        }
        
        val intent = Intent(ACTION_DATE_SETTINGS)
        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a Context that is not
        // an Activity; without it Android throws at startActivity.
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
    
    override fun openAndroidDeverloperOptions() {
        
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                visibilityCommands.showSystemUI()
            }
            else -> {}
        }
        
        val intent = Intent(ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
    
    override fun openAndroidLauncher() {
        
        // Defaults to the launcher3 component; ZPAD_PLUS_4G swaps in the launcher2 class from the
        // com.android.launcher package. Unlike the settings screens, no system UI change is made
        // here.
        var componentName: ComponentName = ComponentName(
            "com.android.launcher3",
            "com.android.launcher3.Launcher",
        )
        
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                componentName = ComponentName(
                    "com.android.launcher",
                    "com.android.launcher2.Launcher",
                )
            }
            else -> {}
        }
        
        val intent = Intent(ACTION_MAIN).apply {
            addCategory(CATEGORY_LAUNCHER)
            flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            component = componentName
        }
        context.startActivity(intent)
    }
    
    override fun openAndroidWifiSettings() {
        
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                visibilityCommands.showSystemUI()
            }
            else -> {}
        }

        val intent = Intent(ACTION_WIFI_SETTINGS)
        intent.flags = FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
    }
    
    /**
     * Starts an explicit component as a launcher-style MAIN intent; a non-null fragment is added
     * as the ":settings:show_fragment" string extra.
     */
    private fun openApp(componentName: ComponentName, fragment: String? = null) {
        val intent = Intent(ACTION_MAIN).apply {
            addCategory(CATEGORY_LAUNCHER)
            flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            component = componentName
            if (fragment != null) putExtra(":settings:show_fragment", fragment)
        }
        context.startActivity(intent)
    }
    
    override fun openAndroidEthernetSettings() {
        
        // ZPAD_PLUS_4G shows system UI and then opens the Settings EthernetSettingsActivity. ZPAD
        // launches the cn.ingenic.ethernet package. RK3288 opens the same Settings activity
        // without touching system UI.
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                visibilityCommands.showSystemUI()
                openApp(
                    ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$EthernetSettingsActivity"
                    )
                )
            }
            QuaneTiaDevice.ZPAD -> {
                launchExternalApp("cn.ingenic.ethernet")
            }
            QuaneTiaDevice.RK3288 -> {
                openApp(
                    ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings\$EthernetSettingsActivity"
                    )
                )
            }
            QuaneTiaDevice.G4_PRO -> {
                
            }
            else -> {
                // Other devices go through the shell instead: am start opens SubSettings with the
                // show_fragment extra naming EthernetSettings, so this path depends on exec being
                // able to run am.
                exec.runCommand("am start -n com.android.settings/com.android.settings.SubSettings -e :settings:show_fragment com.android.settings.EthernetSettings")
            }
        }
    }
    
    override fun openAndroidMobileNetworkSettings() {
        // ZPAD uses its own cn.ingenic.mobile package; every other device opens the phone app's
        // MobileNetworkSettings, and ZPAD_PLUS_4G shows system UI first.
        when (exec.getDevice()) {
            QuaneTiaDevice.ZPAD -> {
                launchExternalApp("cn.ingenic.mobile")
            }
            QuaneTiaDevice.RK3288 -> {
                openApp(
                    ComponentName(
                        "com.android.phone",
                        "com.android.phone.MobileNetworkSettings"
                    )
                )
            }
            QuaneTiaDevice.ZPAD_PLUS_4G -> {
                visibilityCommands.showSystemUI()
                openApp(
                    ComponentName(
                        "com.android.phone",
                        "com.android.phone.MobileNetworkSettings"
                    )
                )
            }
            else -> {
                openApp(
                    ComponentName(
                        "com.android.phone",
                        "com.android.phone.MobileNetworkSettings"
                    )
                )
            }
        }
    }
    
    /**
     * If adbd is not running, the result is OFF. If it is running on a port equal to
     * DISABLE_ADB_PORT, the result is USB; running on any other port gives TCP. Any Exception from
     * either property read also maps to OFF.
     */
    override fun getAdbState(): ADBState {
        try {
            return if (propertyCommands.isAdbRunning()) {
                if (propertyCommands.getAdbPort() == IPropertyCommands.DISABLE_ADB_PORT.toInt()) {
                    ADBState.USB
                } else ADBState.TCP
            } else ADBState.OFF
        } catch (e: Exception) {
            return ADBState.OFF
        }
    }
    
    /**
     * System UI is shown before the lookup, even when no launch intent exists.
     * getLaunchIntentForPackage returns null for a missing package or one without a launcher
     * entry, and then nothing starts and no error is reported.
     */
    override fun launchExternalApp(appPackage: String) {
        visibilityCommands.showSystemUI()
        val pm: PackageManager = this.context.packageManager
        val launchIntent = pm.getLaunchIntentForPackage(appPackage)
        if (launchIntent != null) context.startActivity(launchIntent)
    }
}
