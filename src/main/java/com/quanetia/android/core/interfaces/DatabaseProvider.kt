/*
 * Forwards database calls to the core Provider under fixed function names ("db-open", "db-query",
 * "db-update", "db-insert"), passing the database id and command through unchanged. When provider
 * is null, open and update do nothing, a query returns an empty cursor and an insert returns 0.
 */
package com.quanetia.android.core.interfaces

import android.database.Cursor
import android.database.MatrixCursor
import android.util.Log
import com.quanetia.android.core.library.Provider

class DatabaseProvider(provider: Provider) : AbstractProvider(provider), DatabaseInterface {

    override fun open(databaseId: String, version: Int, dbUpdateCommands: Map<Int, Map<String, String>>?) {
        provider?.invoke("db-open", databaseId, version, dbUpdateCommands)
    }

    override fun executeQuery(databaseId: String, sqlCommand: DatabaseInterface.SQLCommand): Cursor {
        Log.d(javaClass.simpleName, "executeQuery $databaseId $sqlCommand")
        // A null result becomes an empty MatrixCursor with no columns; a non-Cursor result makes
        // the cast throw.
        val result = provider?.invoke("db-query", databaseId, sqlCommand) as Cursor?
        return result ?: MatrixCursor(emptyArray<String>())
    }

    override fun executeUpdate(databaseId: String, sqlCommand: DatabaseInterface.SQLCommand) {
        provider?.invoke("db-update", databaseId, sqlCommand)
    }

    override fun executeInsert(databaseId: String, sqlCommand: DatabaseInterface.SQLCommand): Number {
        Log.d(javaClass.simpleName, "executeInsert $databaseId $sqlCommand")
        // A null result becomes 0; a result that is not a Number makes the cast throw.
        return provider?.invoke("db-insert", databaseId, sqlCommand) as Number?
            ?: 0
    }

    override fun executeTransaction(databaseId: String, sqlCommands: List<DatabaseInterface.SQLCommand>): Boolean {
        throw NotImplementedError("Transactions are not supported yet")
    }

}
