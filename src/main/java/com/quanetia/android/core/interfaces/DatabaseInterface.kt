package com.quanetia.android.core.interfaces

import android.database.Cursor
import java.io.Serializable

/**
 * Function definitions of the core service's database: each app database is kept by the core
 * service under its id, and SQL is sent to it as [SQLCommand]s.
 */
interface DatabaseInterface {

    fun open(databaseId: String, version: Int, dbUpdateCommands: Map<Int, Map<String, String>>?)

    fun executeQuery(databaseId: String, sqlCommand: SQLCommand): Cursor

    fun executeUpdate(databaseId: String, sqlCommand: SQLCommand)

    fun executeInsert(databaseId: String, sqlCommand: SQLCommand): Number

    fun executeTransaction(databaseId: String, sqlCommands: List<SQLCommand>): Boolean

    /**
     * An SQL statement and the values bound to its "?" placeholders, in order.
     */
    data class SQLCommand(val sql: String, val args: List<Any?> = emptyList()) : Serializable
}
