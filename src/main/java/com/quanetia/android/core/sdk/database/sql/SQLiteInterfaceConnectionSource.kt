package com.quanetia.android.core.sdk.database.sql

import android.database.Cursor
import com.j256.ormlite.android.AndroidDatabaseResults
import com.j256.ormlite.dao.ObjectCache
import com.j256.ormlite.db.DatabaseType
import com.j256.ormlite.db.SqliteAndroidDatabaseType
import com.j256.ormlite.field.FieldType
import com.j256.ormlite.field.SqlType
import com.j256.ormlite.logger.LoggerFactory
import com.j256.ormlite.stmt.GenericRowMapper
import com.j256.ormlite.stmt.StatementBuilder.StatementType
import com.j256.ormlite.support.BaseConnectionSource
import com.j256.ormlite.support.CompiledStatement
import com.j256.ormlite.support.DatabaseConnection
import com.j256.ormlite.support.DatabaseResults
import com.j256.ormlite.support.GeneratedKeyHolder
import com.quanetia.android.core.interfaces.DatabaseInterface.SQLCommand
import com.quanetia.android.core.interfaces.DatabaseProvider
import com.quanetia.android.core.library.Provider
import java.sql.Connection
import java.sql.Savepoint

/**
 * ORMLite connection source for a database kept by the core service: opens it with its version
 * and update commands, and sends each statement through the [DatabaseProvider] functions (db-query,
 * db-update, db-insert). The core database has no transactions, so savepoints are not kept.
 */
class SQLiteInterfaceConnectionSource(
    provider: Provider,
    private val databaseId: String,
    databaseVersion: Int,
    databaseUpdateCommands: Map<Int, Map<String, String>>?
) : BaseConnectionSource() {

    private val database = DatabaseProvider(provider)
    private val databaseType = SqliteAndroidDatabaseType()
    private val connection: DatabaseConnection = SQLiteInterfaceConnection()
    private var open = true

    init {
        database.open(databaseId, databaseVersion, databaseUpdateCommands)
    }

    override fun getReadOnlyConnection(tableName: String?): DatabaseConnection = getReadWriteConnection(tableName)

    override fun getReadWriteConnection(tableName: String?): DatabaseConnection = savedConnection ?: connection

    override fun releaseConnection(connection: DatabaseConnection?) {}

    override fun saveSpecialConnection(connection: DatabaseConnection?): Boolean = saveSpecial(connection)

    override fun clearSpecialConnection(connection: DatabaseConnection?) {
        clearSpecial(connection, logger)
    }

    override fun closeQuietly() = close()

    override fun close() {
        open = false
    }

    override fun getDatabaseType(): DatabaseType = databaseType

    override fun isOpen(tableName: String?): Boolean = open

    override fun isSingleConnection(tableName: String?): Boolean = true

    private fun command(sql: String, args: Array<out Any?>?) = SQLCommand(sql, args?.toList() ?: emptyList())

    /**
     * Runs an update and returns the number of rows it changed.
     */
    private fun executeUpdate(command: SQLCommand): Int {
        database.executeUpdate(databaseId, command)
        return queryForLong(SQLCommand("SELECT changes()")).toInt()
    }

    private fun queryForLong(command: SQLCommand): Long =
        database.executeQuery(databaseId, command).use { if (it.moveToFirst()) it.getLong(0) else 0L }

    private inner class SQLiteInterfaceConnection : DatabaseConnection {

        override fun isAutoCommitSupported(): Boolean = false

        override fun isAutoCommit(): Boolean = true

        override fun setAutoCommit(autoCommit: Boolean) {}

        override fun setSavePoint(name: String?): Savepoint? = null

        override fun commit(savePoint: Savepoint?) {}

        override fun rollback(savePoint: Savepoint?) {}

        override fun releaseSavePoint(savePoint: Savepoint?) {}

        override fun executeStatement(statementStr: String, resultFlags: Int): Int =
            executeUpdate(SQLCommand(statementStr))

        override fun compileStatement(
            statement: String, type: StatementType, argFieldTypes: Array<out FieldType>?,
            resultFlags: Int, cacheStore: Boolean
        ): CompiledStatement = SQLiteInterfaceStatement(statement, cacheStore)

        override fun insert(
            statement: String, args: Array<out Any?>?, argFieldTypes: Array<out FieldType>?,
            keyHolder: GeneratedKeyHolder?
        ): Int {
            val rowId = database.executeInsert(databaseId, command(statement, args))
            keyHolder?.addKey(rowId)
            return 1
        }

        override fun update(statement: String, args: Array<out Any?>?, argFieldTypes: Array<out FieldType>?): Int =
            executeUpdate(command(statement, args))

        override fun delete(statement: String, args: Array<out Any?>?, argFieldTypes: Array<out FieldType>?): Int =
            executeUpdate(command(statement, args))

        override fun <T> queryForOne(
            statement: String, args: Array<out Any?>?, argFieldTypes: Array<out FieldType>?,
            rowMapper: GenericRowMapper<T>, objectCache: ObjectCache?
        ): Any? = database.executeQuery(databaseId, command(statement, args)).use { cursor ->
            val results = AndroidDatabaseResults(cursor, objectCache, true)
            if (!results.first()) {
                null
            } else {
                val first = rowMapper.mapRow(results)
                if (results.next()) DatabaseConnection.MORE_THAN_ONE else first
            }
        }

        override fun queryForLong(statement: String): Long = queryForLong(SQLCommand(statement))

        override fun queryForLong(statement: String, args: Array<out Any?>?, argFieldTypes: Array<out FieldType>?): Long =
            queryForLong(command(statement, args))

        override fun closeQuietly() {}

        override fun close() {}

        override fun isClosed(): Boolean = !open

        override fun isTableExists(tableName: String): Boolean =
            queryForLong(SQLCommand("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", listOf(tableName))) > 0

        override fun getUnderlyingConnection(): Connection? = null
    }

    private inner class SQLiteInterfaceStatement(
        private val sql: String,
        private val cacheStore: Boolean
    ) : CompiledStatement {

        private val args = mutableListOf<Any?>()
        private var maxRows = 0
        private var cursor: Cursor? = null

        private fun command() = SQLCommand(if (maxRows > 0) "$sql LIMIT $maxRows" else sql, args.toList())

        private fun query(): Cursor = cursor ?: database.executeQuery(databaseId, command()).also { cursor = it }

        override fun getColumnCount(): Int = query().columnCount

        override fun getColumnName(column: Int): String = query().getColumnName(column)

        override fun runUpdate(): Int = executeUpdate(command())

        override fun runQuery(objectCache: ObjectCache?): DatabaseResults =
            AndroidDatabaseResults(query(), objectCache, cacheStore)

        override fun runExecute(): Int {
            database.executeUpdate(databaseId, command())
            return 0
        }

        override fun closeQuietly() = close()

        override fun close() {
            cursor?.close()
            cursor = null
        }

        override fun cancel() {}

        override fun setObject(parameterIndex: Int, obj: Any?, sqlType: SqlType?) {
            while (args.size <= parameterIndex) args.add(null)
            args[parameterIndex] = obj
        }

        override fun setMaxRows(max: Int) {
            maxRows = max
        }

        override fun setQueryTimeout(millis: Long) {}

        override fun getStatement(): String = sql
    }

    companion object {
        private val logger = LoggerFactory.getLogger(SQLiteInterfaceConnectionSource::class.java)
    }
}
