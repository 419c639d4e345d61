package com.quanetia.android.shellutils.usecases

import com.quanetia.android.shellutils.usecases.interfaces.INetworkCommands
import java.net.Inet4Address
import java.net.NetworkInterface

/**
 * The device's IPv4 address on its first interface that is up and not loopback; empty when there
 * is none.
 */
class NetworkCommands : INetworkCommands {

    override fun getIpAddress(): String {
        return NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }
            ?.hostAddress ?: ""
    }
}
