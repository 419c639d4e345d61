/*
 * Subclasses describe a database by id, version, table list and optional per-version update
 * commands. start stores the version and update commands in SettingsService and installs a new
 * SQLite connection source as the shared AbstractORM.connectionSource, which the tables then use.
 * initializeDataManager runs start before the optional create, so tables are created only once
 * that source exists. reset drops and recreates every table, while create skips tables that
 * already exist.
 */
package com.quanetia.android.core.sdk.database

import android.util.Log
import com.quanetia.android.core.interfaces.SettingsInterface
import com.quanetia.android.core.library.CoreServiceException
import com.quanetia.android.core.library.Provider
import com.quanetia.android.core.sdk.database.sql.SQLiteInterfaceConnectionSource
import com.quanetia.android.core.sdk.service.SettingsService
import com.quanetia.ormlite.AbstractORM
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AbstractDataManager : KoinComponent {
    abstract val databaseId : String
    abstract val databaseVersion : Int
    abstract val tables : Collection<AbstractORM<*>>
    /**
     * Null unless overridden; the same map goes both to the settings entry and to the connection
     * source.
     */
    open val databaseUpdateCommands : Map<Int, Map<String, String>>? = null

    private val provider: Provider by inject()

    /**
     * A failure on one table is logged and the loop goes on to the next table.
     */
    fun reset() {
        for (table in tables) {
            try {
                table.deleteTable()
                table.createTableWithDefaults()
            } catch (ex: Exception) {
                Log.i(javaClass.simpleName, "Problem recreating table ${table}")
                Log.e(javaClass.simpleName, ex.message.toString())
            }
        }
    }

    fun create() {
        for (table in tables) {
            var log = "Creating table ${table.getTableName()}... "
            log += try {
                table.createTableWithDefaults()
                "Created"
            } catch(ex : CoreServiceException) {
                // A CoreServiceException whose message holds "(code 1)" or "(code 1 SQLITE_ERROR)" is
                // taken to mean the table already exists; any other one stops creation of the remaining tables.
                if(ex.message?.contains(Regex("\\(code 1[ )]")) == true) {
                    "Already exists, skipping"
                } else {
                    throw ex
                }
            }
            Log.i(javaClass.simpleName, log)
        }
    }

    fun start() {
        SettingsService[databaseId] = databaseVersion
        // Appending the common key to databaseId gives each database its own update-actions entry.
        SettingsService[databaseId + SettingsInterface.CommonKeys.DATABASE_UPDATE_ACTIONS.key] = databaseUpdateCommands
        AbstractORM.connectionSource = (
            SQLiteInterfaceConnectionSource(provider,
                databaseId,
                databaseVersion,
                databaseUpdateCommands)
        )
    }

    fun initializeDataManager(isCreateTables: Boolean) {
        start()
        if (isCreateTables) {
            create()
        }
    }
}
