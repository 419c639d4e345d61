/*
 * Declares checking whether USB storage is connected and reading its path.
 */
package com.quanetia.android.shellutils.usecases.interfaces

interface IUsbStorageCommands {

    fun isUsbStorageConnected(): Boolean

    fun getUsbStoragePath(): String

}
