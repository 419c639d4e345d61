package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver that handles database table modifications
 * The intent must have attached the database id and table name as Extra.
 *
 * @param databaseId the id of the database to listen to changes in a table
 * @param listener the listener to forward changes in a table
 * @param tableFilter only changes in given tables will be forwarded
 */
class DatabaseReceiver(
    private val databaseId: String,
    private val listener: DatabaseListener?,
    private val tableFilter: Collection<String>
) : AbstractBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if(intent.action != action) {
            return
        }
        val dbId = intent.getStringExtra(DB_ID)
        if(databaseId != dbId) {
            return
        }

        val tableName = intent.getStringExtra(TABLE_NAME) ?: return
        if (tableFilter.contains(tableName)) {
            this.listener?.onTableModified(tableName)
        }
    }

    override val action : String
        get() = ACTION_ON_TABLE_MODIFIED

    companion object {
        /**
         * the action to send to notify table updates of the database [id][android.content.Intent.getExtras]
         */
        val ACTION_ON_TABLE_MODIFIED = "com.quanetia.android.core.db.TABLE_MODIFIED"

        /**
         * the key of the Extra containing identifier of the database
         */
        val DB_ID = "id"

        /**
         * the key of the Extra containing the table name of the database
         */
        val TABLE_NAME = "table-name"
    }
}
