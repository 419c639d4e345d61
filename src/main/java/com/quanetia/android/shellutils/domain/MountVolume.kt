/*
 * Holds the mutable fields of one storage volume, plus helpers that read its path, its mount state
 * and its localized description.
 */
package com.quanetia.android.shellutils.domain

import android.content.Context
import android.os.Environment

import java.io.File

class MountVolume {

    var description: String? = null
    var descriptionId: Int = 0
    var id: String? = null
    var isEmulated: Boolean = false
    var isPrimary: Boolean = false
    var isRemovable: Boolean = false
    var pathFile: File? = null
    var state: String? = null
    var uuid: String? = null

    var storageId: Int = 0

    var wrongPath: String? = null

    /**
     * Looks up descriptionId in the context's resources, so descriptionId must first be set to a
     * string resource id.
     */
    fun getDescription(context: Context): String {
        return context.resources.getString(descriptionId)
    }
    /**
     * When pathFile is null, this returns the text "null".
     */
    fun getPath(): String = pathFile.toString()

    /**
     * Read-only mounts count as mounted; a null state or any other state gives false.
     */
    fun isMounted(): Boolean =  Environment.MEDIA_MOUNTED == state || Environment.MEDIA_MOUNTED_READ_ONLY == state


    override fun toString(): String {
        return "MountVolume [mUuid=$uuid, mStorageId=$storageId, " +
         "mDescriptionId=$descriptionId, mPath=$pathFile," +
         " mRemovable=$isRemovable, mPrimary=$isPrimary, mEmulated=$isEmulated," +
         " mState=$state]"
    }

}
