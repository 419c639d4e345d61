/*
 * Declares the device actions a shell layer exposes: opening the Android settings screens for
 * mobile network, Wi-Fi, Ethernet, time and developer options, returning to the launcher,
 * launching another app by package name, and reading the ADB state.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import com.quanetia.android.core.sdk.sources.domain.ADBState
import java.io.IOException

interface IAndroidActionCommands {

    @Throws(IOException::class, InterruptedException::class)
    fun openAndroidMobileNetworkSettings()

    @Throws(IOException::class, InterruptedException::class)
    fun openAndroidWifiSettings()

    @Throws(IOException::class, InterruptedException::class)
    fun openAndroidEthernetSettings()

    @Throws(IOException::class, InterruptedException::class)
    fun openAndroidTimeSettings()

    fun openAndroidLauncher()

    @Throws(IOException::class, InterruptedException::class)
    fun openAndroidDeverloperOptions()

    @Throws(IOException::class, InterruptedException::class)
    fun launchExternalApp(appPackage: String)

    fun getAdbState(): ADBState

}
