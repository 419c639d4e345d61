/*
 * Declares file and package operations on the device: creating, deleting, copying and listing
 * files, installing or uninstalling APKs as regular or system apps, placing files at device paths,
 * and remounting the system partition. Every member except installAPK, getFileName and
 * getSystemPath declares IOException and InterruptedException through @Throws, so Java callers
 * must catch or rethrow those two.
 */
package com.quanetia.android.shellutils.usecases.interfaces

import android.content.Context
import java.io.File
import java.io.IOException

interface IFileCommands {

    @Throws(IOException::class, InterruptedException::class)
    fun mkdir(path: String)

    @Throws(IOException::class, InterruptedException::class)
    fun forceMkdir(file: File)

    @Throws(IOException::class, InterruptedException::class)
    fun forceDelete(file: File)

    @Throws(IOException::class, InterruptedException::class)
    fun touch(path: String)

    @Throws(IOException::class, InterruptedException::class)
    fun deepCopy(origin: String, destination: String)

    @Throws(IOException::class, InterruptedException::class)
    fun copy(origin: String, destination: String)

    @Throws(IOException::class, InterruptedException::class)
    fun uninstallAPK(apkPath: String)

    /**
     * The only installer that takes a Context, and unlike the other installers it declares no
     * checked exceptions.
     */
    fun installAPK(context: Context, file: File)

    @Throws(IOException::class, InterruptedException::class)
    fun installAPKNoPrompt(file: File)

    @Throws(IOException::class, InterruptedException::class)
    fun installSystemAPK(file: File, desiredFileName: String)

    @Throws(IOException::class, InterruptedException::class)
    fun uninstallSystemAPK(file: File)

    /**
     * Combines the isSystem choice with a server path and a package path, so one call covers both
     * the regular and the system install cases.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun installApkFile(file: File, isSystem: Boolean, serverPath: String, packagePath: String)

    @Throws(IOException::class, InterruptedException::class)
    fun installFile(file: File, devicePath: String)

    @Throws(IOException::class, InterruptedException::class)
    fun copyToAsSu(file: File, destination: File)

    @Throws(IOException::class, InterruptedException::class)
    fun dirBackups(backupPath: String): List<String>

    /**
     * filter is nullable, so callers may pass null rather than a pattern.
     */
    @Throws(IOException::class, InterruptedException::class)
    fun dir(loadFolder: String, filter: String?): List<String>

    @Throws(IOException::class, InterruptedException::class)
    fun getApkFiles(path: String): List<String>

    fun getFileName(path: String): String

    /**
     * A pure string mapping from a server path to a system path, with no checked exceptions.
     */
    fun getSystemPath(serverPath: String): String

    @Throws(IOException::class, InterruptedException::class)
    fun remountSystemPartition()

    @Throws(IOException::class, InterruptedException::class)
    fun remountSystemPartitionAsReadOnly()

}
