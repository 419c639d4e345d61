@file:JvmName("DatabaseReceiverKt")

package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.os.Bundle

/**
 * Broadcast a message to notify [DatabaseListener.onTableModified] with a callback for updated tables in a database.
 * [DatabaseReceiver.action] and corresponding [Bundle] keys [DatabaseReceiver.DB_ID] and [DatabaseReceiver.TABLE_NAME]
 * must be set.
 */
fun sendDatabaseModifiedBroadcast(context: Context, databaseId: String, table: String) {
    val intent = Intent(DatabaseReceiver.ACTION_ON_TABLE_MODIFIED)

    val bundle = Bundle()
    bundle.putString(DatabaseReceiver.DB_ID, databaseId)
    bundle.putString(DatabaseReceiver.TABLE_NAME, table)
    intent.putExtras(bundle)

    context.sendBroadcast(intent)
}
