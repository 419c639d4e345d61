package com.quanetia.android.core.interfaces

/**
 * Interface to notify the implementing class about modifications in a table
 * the implementing class must be registered in the database provider!
 */
interface DatabaseListener {

    /**
     * Update the registered listener about modification in the database table.
     * The called method will only receive update events for the registered tables.
     *
     * @param tableName the table name of the modified table
     */
    fun onTableModified(tableName: String)
}
