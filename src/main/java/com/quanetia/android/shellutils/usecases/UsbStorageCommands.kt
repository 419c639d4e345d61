/*
 * Finds the directory of a removable USB storage volume and caches it in `path` for later calls.
 * When a StorageManager is available, isUsbStorageConnected builds MountVolume records from the
 * system storage volumes. It matches each volume's uuid against the vfat mount points read from
 * /proc/mounts and takes the first volume that is not primary, is removable, is not emulated and
 * is mounted. Without a StorageManager it takes the first vfat mount point not in the ignore list
 * and builds the app's files directory under /storage from that mount's last path segment.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context
import android.os.storage.StorageManager
import android.util.Log
import com.quanetia.android.shellutils.domain.MountVolume
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import com.quanetia.android.shellutils.usecases.interfaces.IUsbStorageCommands
import java.io.File

class UsbStorageCommands(private val context: Context, private val exec: IRunCommand) : IUsbStorageCommands {

    /**
     * Set only by isUsbStorageConnected, and read by getUsbStoragePath.
     */
    private var path: File = File("")
    private var storageManager: StorageManager? = null
    /**
     * Entries are compared by whole-string equality against mount paths or `ls` names, not as
     * prefixes.
     */
    private val ignoreDirsInZpadV2 = listOf("emulated", "self", "/bootloader", "/private")

    init {
        // The manager is fetched only above API 24, so on older devices it stays null and
        // isUsbStorageConnected takes the /proc/mounts fallback.
        if (android.os.Build.VERSION.SDK_INT > 24) {
            storageManager = context.getSystemService(Context.STORAGE_SERVICE) as StorageManager
        }
    }

    override fun getUsbStoragePath(): String {
        // Detection runs again only when the cached path does not exist; an existing path is
        // returned without checking. With no volume found it is "".
        if (!path.exists()) {
            isUsbStorageConnected()
        }

        return path.path
    }

    override fun isUsbStorageConnected(): Boolean {
        storageManager?.run {
            val mountVolumeList: List<MountVolume> = getVolumeListApi24(context = context)

            val volumeList = mountVolumeList.filter { it.isPrimary.not() && it.isRemovable && it.isEmulated.not() && it.state == "mounted" }

            volumeList.firstOrNull()?.let {
                if (it.pathFile != null) path = it.pathFile!!
            }

            // True whenever some volume passed the filter, even if its pathFile was null and
            // `path` was left unchanged.
            return volumeList.firstOrNull() != null
        } ?: run {
            return getMountsList().filter { !ignoreDirsInZpadV2.contains(it) }.firstOrNull()?.let { result ->
                val dir = result.substringAfterLast("/")
                path = File("/storage/${dir}/Android/data/${context.packageName}/files")
                return true
            } ?: false
        }
    }

    private fun getRootedUsbStoragePath(): String {
        return if (android.os.Build.VERSION.SDK_INT > 16) {
            // Takes the first line of the `ls /storage` output that is not in the ignore list; if
            // every line is excluded, the result is "".
            exec.runCommandResultString("ls /storage").split("\n").firstOrNull { !ignoreDirsInZpadV2.contains(it) }?.let { "/storage/$it" } ?: ""
        } else {
            "/storage/usb_host/disk-1"
        }
    }


    /**
     * Returns an empty list when there is no StorageManager. The primary volume gets uuid
     * "primary" and the path of the emulated mount plus "/0"; other volumes are resolved by uuid.
     */
    fun getVolumeListApi24(context: Context): List<MountVolume> {
        val fileList = getMountsList()
        return storageManager?.let {
            it.storageVolumes.map { vol ->
                MountVolume().apply {
                    uuid = if (vol.isPrimary) {
                        "primary"
                    } else vol.uuid

                    val file = if (vol.isPrimary) {
                        val filePath = getFilePath(fileList, "emulated")
                        File("$filePath/0")
                    } else {
                        // Throws NullPointerException if a non-primary volume reports no uuid.
                        val id = vol.uuid!!
                        val filePath = getFilePath(fileList, id)
                        File(filePath)
                    }

                    pathFile = file
                    isPrimary = vol.isPrimary
                    isEmulated = vol.isEmulated
                    isRemovable = vol.isRemovable
                    description = vol.getDescription(context)
                    state = vol.state
                }
            }
        } ?: emptyList<MountVolume>()
    }

    /**
     * Returns the first mount path ending in "/" plus the uuid. For uuid "1234-ABCD",
     * "/mnt/media_rw/1234-ABCD" matches; with no match the result is "/storage/1234-ABCD".
     */
    private fun getFilePath(fileList: List<String>, uuid: String): String {
        fileList.forEach {
            if (it.endsWith("/$uuid")) {
                return it
            }
        }
        return "/storage/$uuid"
    }

    // Collects the visible, writable vfat mount points listed in /proc/mounts
    private fun getMountsList(): List<String> {
        val resultPathList = mutableListOf<String>()
        try {
            val str = "/proc/mounts"
            Log.d(javaClass.simpleName, "debuggingLogFile: $str")
            val debuggingLogFile = File(str)
            if (!debuggingLogFile.exists()) {
                Log.e(
                    javaClass.simpleName,
                    "File: $str does not exist!"
                )
            } else {
                debuggingLogFile.forEachLine { line ->
                    val fields =
                        line.split(" ")
                    // /proc/mounts lines hold device, mount point, type, options, dump and pass;
                    // lines with six fields or fewer are skipped.
                    if (fields.size > 5) {
                        val path: String = fields[1]
                        val type = fields[2]
                        val flags: List<String> =
                            getListOfStrings(fields[3], ",")
                        if ("vfat" == type && flags.contains("rw")) {
                            // A vfat rw mount whose directory name starts with a dot is still
                            // logged below but not returned.
                            if (!File(path).isHidden) {
                                resultPathList.add(path)
                            }
                            Log.d(javaClass.simpleName, line)
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            // On a read error the paths collected so far are still returned.
            Log.e(javaClass.simpleName, "Error getting usb storage path" + e.message)
            e.printStackTrace()
        }

        return resultPathList
    }

    fun getListOfStrings(
        original: String, separator: String
    ): List<String> {
        // Trims whitespace and control characters (anything at or below a space) from both ends of
        // each piece.
        return original.split(separator).map { it.trim { c -> c <= ' ' } }
    }

}
