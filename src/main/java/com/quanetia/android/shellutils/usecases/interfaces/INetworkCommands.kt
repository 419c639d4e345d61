/*
 * Declares a single query that returns the device IP address as a String.
 */
package com.quanetia.android.shellutils.usecases.interfaces

interface INetworkCommands {

    fun getIpAddress(): String

}
