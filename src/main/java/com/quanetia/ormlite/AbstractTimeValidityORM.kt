/*
 * Adds a validity window to an entity through startValidity and endValidity, where epoch 0 on
 * either side means that side has no bound. Listing and cleanup load every row with queryForAll
 * and filter them in memory by that window, whereas getDataSince filters rows by createTime in the
 * database.
 */
package com.quanetia.ormlite

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import java.util.Date

abstract class AbstractTimeValidityORM<K>(clazz: Class<K>) : AbstractORM<K>(clazz) where K : AbstractORM<K> {

    @DatabaseField(dataType = DataType.DATE_LONG) var startValidity: Date = Date(0)
    @DatabaseField(dataType = DataType.DATE_LONG) var endValidity: Date = Date(0)
    
    /**
     * Start must be zero or past, and end zero or future. Example: start 0 and an expired end
     * gives false.
     */
    fun isInsideValidTimeInterval(): Boolean {
        return ((startValidity.time == 0L || startValidity.before(
            Date()
        )) && (endValidity.time == 0L || endValidity.after(Date()))
        )
    }

    fun queryForAllValid(): List<K> {
        val list = mutableListOf<K>()
        this.queryForAll().forEach {
            // K is bounded only by AbstractORM, so each row is cast to reach the window check; the
            // cast holds for subclasses whose K extends this class.
            if ((it as AbstractTimeValidityORM<K>).isInsideValidTimeInterval()) {
                list.add(it)
            }
        }
        return list
    }

    fun queryForAllInvalid(): List<K> {
        val list = mutableListOf<K>()
        this.queryForAll().forEach {
            if (!(it as AbstractTimeValidityORM<K>).isInsideValidTimeInterval()) {
                list.add(it)
            }
        }
        return list
    }

    fun deleteAllInvalid() {
        // Loads and filters all rows first, then issues one delete per invalid row.
        queryForAllInvalid().forEach { it.delete() }
    }

    fun deleteIfInvalid() {
        if (!isInsideValidTimeInterval()) {
            // Checks only this object's own window, so it deletes nothing when that window is open
            // or unbounded.
            delete()
        }
    }

    fun getDataSince(stamp: Long): List<K> {
        val builder = getDao().queryBuilder()
        // gt is strict, so a row created exactly at stamp is left out; the column name matches the
        // createTime field because no columnName is set on it.
        builder.where().gt("createTime", Date(stamp))
        return builder.query()
    }

}
