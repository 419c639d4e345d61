/*
 * Runs file and package operations as shell commands through the injected IRunCommand, mostly with
 * superuser rights, and lists directories by parsing shell output. Every caller-supplied path goes
 * through quote so it reaches the shell as one literal word. The system-install paths remount
 * /system read-write first and leave it that way, so a caller that wants it read-only again must
 * call remountSystemPartitionAsReadOnly afterwards. installApkFile chains several of these methods
 * in a fixed order to replace an app while carrying one preferences file across.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.quanetia.android.shellutils.usecases.interfaces.IFileCommands
import com.quanetia.android.shellutils.usecases.interfaces.IRunCommand
import java.io.File

class FileCommands(private val exec: IRunCommand) : IFileCommands {

    /**
     * Hands the file to the system installer as an activity, so the user confirms the install; no
     * shell command is involved here.
     */
    override fun installAPK(context: Context, file: File) {
        val intent = Intent(Intent.ACTION_INSTALL_PACKAGE)
        intent.data = Uri.fromFile(file)
        context.startActivity(intent)
    }

    /**
     * Wraps the value in single quotes and turns each inner quote into close, escaped quote,
     * reopen, e.g. it's becomes 'it'\''s', so spaces and shell characters in paths stay literal.
     */
    private fun quote(value: String): String {
        return "'" + value.replace("'", "'\\''") + "'"
    }

    override fun installAPKNoPrompt(file: File) {
        // The -r flag makes pm replace an already installed package instead of failing.
        val command = "pm install -r ${quote(file.absolutePath)}"
        exec.runCommandAsSu(command)
    }

    override fun uninstallAPK(apkPath: String) {
        // The -k flag makes pm keep the package's data and cache directories.
        val command = "pm uninstall -k ${quote(apkPath)}"
        exec.runCommandAsSu(command)
    }

    override fun uninstallSystemAPK(file: File) {
        // Deletes the APK file itself; the canonical path resolves symlinks and ".." segments
        // before rm sees it.
        val command = "rm ${quote(file.canonicalPath)}"
        exec.runCommandAsSu(command)
    }

    override fun forceDelete(file: File) {
        val command = "rm -r ${quote(file.canonicalPath)}"
        exec.runCommandAsSu(command)
    }

    override fun forceMkdir(file: File) {
        val command = "mkdir ${quote(file.absolutePath)}"
        exec.runCommandAsSu(command)
    }

    override fun copyToAsSu(file: File, destination: File) {
        val command = "busybox cp ${quote(file.absolutePath)} ${quote(destination.absolutePath)}"
        exec.runCommandAsSu(command)
    }

    override fun deepCopy(origin: String, destination: String) {
        // The -p flag keeps mode, ownership and timestamps, which the plain copy below does not.
        val command = "busybox cp -p ${quote(origin)} ${quote(destination)}"
        exec.runCommandAsSu(command)
    }

    override fun copy(origin: String, destination: String) {
        val command = "busybox cp ${quote(origin)} ${quote(destination)}"
        exec.runCommandAsSu(command)
    }

    override fun remountSystemPartition() {
        // mount the partition as read-write
        exec.runCommandAsSu("mount -o rw,remount /system")
    }

    override fun remountSystemPartitionAsReadOnly() {
        // mount the partition as read only
        exec.runCommandAsSu("mount -o ro,remount /system")
    }

    private fun installSystemAPKLowerThanLollipop(
        file: File,
        desiredFileName: String
    ) {
        // Before Lollipop, system apps sit directly in /system/app, so the APK is copied there and
        // made world-readable and executable with 755.
        this.remountSystemPartition()
        val fileAfterCopyPathSuffix = "/system/app/$desiredFileName"
        this.exec.runCommandAsSu("busybox cp ${quote(file.absolutePath)} ${quote(fileAfterCopyPathSuffix)}")
        this.exec.runCommandAsSu("chmod -R 755 ${quote(fileAfterCopyPathSuffix)}")
    }

    private fun installSystemAPKLollipopOrHigher(
        file: File,
        desiredFileName: String
    ) {
        this.remountSystemPartition()
        // Uses the text before the first dot as the folder name: "Foo.apk" gives
        // /system/priv-app/Foo/Foo.apk, while "my.app.apk" gives folder "my".
        val apkPartialPath = desiredFileName.substringBefore('.')
        val targetDirectoryPath = "/system/priv-app/$apkPartialPath"
        val fileAfterCopyPathSuffix = "$targetDirectoryPath/$desiredFileName"
        this.exec.runCommandAsSu("mkdir ${quote(targetDirectoryPath)}")
        this.exec.runCommandAsSu("cp ${quote(file.absolutePath)} ${quote(fileAfterCopyPathSuffix)}")
    }

    override fun installSystemAPK(
        file: File,
        desiredFileName: String
    ) {
        // Picks the flat /system/app layout or the per-app priv-app folder by SDK level;
        // getSystemPath applies the same rule.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.installSystemAPKLowerThanLollipop(file, desiredFileName)
        } else {
            this.installSystemAPKLollipopOrHigher(file, desiredFileName)
        }
    }

    override fun installFile(file: File, devicePath: String) {

        // Steps run in order: remount, remove any old target, create the parent folders, move the
        // file in, then set mode and group. The move consumes the source file.
        this.remountSystemPartition()

        // Target path where the file needs to be located
        val canonicalPath = File(devicePath).canonicalPath

        // Remove the file if exist
        exec.runCommandAsSu("rm -rf ${quote(canonicalPath)}")

        // Create directory path
        exec.runCommandAsSu("mkdir -m644 -p ${quote("${File(canonicalPath).parent}")}")

        // To overwrite the file
        exec.runCommandAsSu("busybox mv ${quote(file.absolutePath)} ${quote(canonicalPath)}")

        // Permissions
        exec.runCommandAsSu("chmod -R 644 ${quote(canonicalPath)}")
        exec.runCommandAsSu("chgrp -R root ${quote(canonicalPath)}")

        // Matched as a substring, so any target under these sound folders also resets the whole
        // folder to 755 after the 644 applied above.
        if (canonicalPath.contains("/system/config/sounds/")) {
            exec.runCommandAsSu("chmod -R 755 /system/config/sounds/")
        }
        if (canonicalPath.contains("/system/config/launcher/sounds/")) {
            exec.runCommandAsSu("chmod -R 755 /system/config/launcher/sounds/")
        }
    }

    override fun installApkFile(file: File, isSystem: Boolean, serverPath: String, packagePath: String) {

        // For system apps
        if (isSystem) {
            // Post-Lollipop, a serverPath ending in Foo.apk gives /system/priv-app/Foo/ and the
            // old /system/priv-app/Foo/Foo.apk is removed before the new copy goes in.
            val systemPath = getSystemPath(serverPath)

            // Remove file if exists
            this.exec.runCommandAsSu("rm -r ${quote(File("$systemPath${this.getFileName(serverPath)}").canonicalPath)}")
            this.installSystemAPK(file, this.getFileName(serverPath))
        }
        // For other applications
        else {
            // Moving shared preferences
            if (packagePath != "com.quanetia.android.update") {
                // Except for com.quanetia.android.update, the data folder is set aside and the app
                // removed first; only <package>_preferences.xml is carried back afterwards.
                this.exec.runCommandAsSu("mv ${quote("/data/data/$packagePath/")} ${quote("/data/data/$packagePath.back")}")
                // The data folder was renamed first so the uninstall cannot erase it; the update
                // package skips both steps and is simply installed over with -r.
                this.exec.runCommandAsSu("pm uninstall ${quote(packagePath)}")
            }

            // The downloaded APK is deleted only when the JVM exits normally, not right after
            // installing.
            file.deleteOnExit()
            this.installAPKNoPrompt(file)

            // Restoring shared preference
            if (packagePath != "com.quanetia.android.update") {
                // Relies on the fresh install having created /data/data/<package>, since mkdir has
                // no -p; only <package>_preferences.xml comes back, and the rest of the backup is
                // removed.
                this.exec.runCommandAsSu("mkdir ${quote("/data/data/$packagePath/shared_prefs/")}")
                this.exec.runCommandAsSu("chmod 777 ${quote("/data/data/$packagePath/shared_prefs/")}")
                this.exec.runCommandAsSu("mv ${quote("/data/data/$packagePath.back/shared_prefs/${packagePath}_preferences.xml")} ${quote("/data/data/$packagePath/shared_prefs/")}")
                this.exec.runCommandAsSu("chmod 777 ${quote("/data/data/$packagePath/shared_prefs/${packagePath}_preferences.xml")}")
                this.exec.runCommandAsSu("rm -rf ${quote("/data/data/$packagePath.back")}")
            }
        }
    }

    override fun mkdir(path: String) {
        this.exec.runCommandAsSu("mkdir ${quote(path)}")
    }

    override fun touch(path: String) {
        this.exec.runCommandAsSu("touch ${quote(path)}")
    }

    override fun dir(loadFolder: String, filter: String?): List<String> {
        // Runs cd in a subshell so it does not change any later command's directory; the filter
        // goes into the braces unquoted, and a null filter becomes the text "null".
        this.exec.runCommandResultString("(cd ${quote(loadFolder)} && ls *.{$filter})")
            .split("\n")
            .filter {
                it != ""
            }
            .run {
                // Returns from dir itself with the filtered list; empty entries come from the
                // trailing newline of ls.
                return this
            }
    }

    override fun dirBackups(backupPath: String): List<String> {
        this.exec.runCommandResultString("ls ${quote(backupPath)}")
            .split("\n")
            .filter {
                // Drops empty lines and any entry whose name contains "-templates".
                it != "" && !it.contains("-templates")
            }
            .run {
                return this
            }
    }

    override fun getFileName(path: String): String {
        // "/a/b.apk" gives "b.apk"; with no separator lastIndexOf is -1, so the whole string comes
        // back, and a trailing separator gives "".
        val output = path.substring(path.lastIndexOf(File.separatorChar) + 1)
        return output
    }

    override fun getSystemPath(serverPath: String): String {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            "/system/app/"
        } else {
            "/system/priv-app/${this.getFileName(serverPath).substringBefore('.')}/"
        }
    }

    override fun getApkFiles(path: String): List<String> {
        return this.exec.runCommandResultString("(cd ${quote(path)} && ls *.apk)")
            .split("\n")
            .filter {
                it != ""
            }
    }
}
