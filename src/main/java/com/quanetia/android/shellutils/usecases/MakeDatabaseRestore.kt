/*
 * Sends the given database file paths in a restore broadcast through MakeSyncBroadcast, blocks
 * until the reply arrives, and returns the Boolean flag it sends back.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context
import android.content.Intent

class MakeDatabaseRestore(
    private val context: Context,
    private val makeSyncBroadcast: MakeSyncBroadcast
) {
    operator fun invoke(dbFilesPath: List<String>): Boolean{
        val intent = Intent(makeSyncBroadcast.DATABASE_RESTORE_ACTION)

        // The list is copied into an ArrayList because putStringArrayListExtra accepts only that
        // type.
        intent.putStringArrayListExtra(
            makeSyncBroadcast.EXTRA_DATA, ArrayList(dbFilesPath)
        )

       return makeSyncBroadcast(
            context,
            intent,
            "Restore process has not been completed yet!!" +
                    "Waiting for it!!"
        ) {
            // A Bundle returns false for a missing Boolean key, so a reply without the flag counts
            // as a failed restore.
            it.getBoolean(makeSyncBroadcast.EXTRA_DATA)
        }
    }
}
