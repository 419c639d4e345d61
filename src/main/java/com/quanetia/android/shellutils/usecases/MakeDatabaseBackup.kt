/*
 * Asks a broadcast receiver for a database backup through MakeSyncBroadcast and blocks until the
 * reply arrives, returning the string list it sends back.
 */
package com.quanetia.android.shellutils.usecases

import android.content.Context
import android.content.Intent

class MakeDatabaseBackup(
    private val context: Context,
    private val makeSyncBroadcast: MakeSyncBroadcast
) {
    operator fun invoke(): List<String> {
        val intent = Intent(makeSyncBroadcast.DATABASE_BACKUP_ACTION)

        return makeSyncBroadcast(
            context,
            intent,
            "Backup process has not been completed yet!!" +
                    "Waiting for it!!", {
                // A reply with no list under EXTRA_DATA gives an empty list, never null.
                it.getStringArrayList(makeSyncBroadcast.EXTRA_DATA)?.toList() ?: listOf()
            }
        )
    }


}
