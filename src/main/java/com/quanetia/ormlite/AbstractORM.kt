/*
 * Gives each ORMLite entity an active-record style base: the entity object itself creates,
 * updates, deletes, refreshes and queries its rows through a lazily created Dao. Every operation
 * goes through getDao, which needs the shared companion connectionSource to be set first and
 * otherwise throws SQLException. Each instance gets a random Long primary key and a creation time
 * at construction, and equality and hashing use only that key. createTableWithDefaults can also
 * seed a new table with entities loaded from a YAML file.
 */
package com.quanetia.ormlite

import com.j256.ormlite.dao.Dao
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils
import com.quanetia.util.YAMLHelper
import java.sql.SQLException
import java.util.Date
import java.util.Random

abstract class AbstractORM<K: LongId>(val clazz: Class<K>) : LongId {

    /*** Set it! */
    companion object {
        /**
         * Shared by every subclass and instance; it must be assigned before the first getDao call.
         */
        var connectionSource: ConnectionSource? = null
    }

    /**
     * A per-instance field, so each entity object looks up its own Dao on first use and reuses it
     * afterwards.
     */
    private var dao: Dao<K, Long>? = null
    protected val COLUMN_ID = "_id"
    @DatabaseField(id = true)
    var _id: Long = Random().nextLong()
    @DatabaseField(dataType = DataType.DATE_LONG) var createTime: Date = Date()

    /**
     * True when the map is empty or holds fewer entries than the table has rows, which costs a
     * countOf query; a null receiver throws NullPointerException at the !! operator.
     */
    private fun Map<Long, Any>?.checkFetchCondition(): Boolean {
        return this!!.isEmpty() || this.size < this@AbstractORM.getDao().countOf()
    }

    fun getDao(): Dao<K, Long> {
        // Copying the mutable companion var into a local lets Kotlin smart-cast it to non-null for
        // createDao.
        val connectionSource = connectionSource
                ?: throw SQLException("Please make sure you set connectionSource before using ORM features!")
        if (dao == null) {
            dao = DaoManager.createDao<Dao<K, Long>, K>(connectionSource, clazz)
        }
        return dao!!
    }

    fun createTable() : K {
        TableUtils.createTable(getDao().connectionSource, clazz)
        // The cast is unchecked and holds only when the subclass is K itself, which lets chained
        // calls keep the concrete type.
        return this as K
    }

    fun createTableIfNotExists() : K {
        TableUtils.createTableIfNotExists(getDao().connectionSource, clazz)
        return this as K
    }
    
    fun deleteTable() : K {
        // Passing true makes ORMLite ignore drop errors, so dropping a table that does not exist
        // does not throw.
        TableUtils.dropTable<K, Long>(getDao().connectionSource, clazz, true)
        return this as K
    }
    
    open fun clearTable() : K {
        TableUtils.clearTable(getDao().connectionSource, clazz)
        return this as K
    }

    open fun create() : K {
        getDao().create(this as K)
        return this as K
    }
    
    open fun createIfNotExists() : K {
        // Returns what the Dao returns, which is the stored row rather than this object when a row
        // with the same id already exists.
        return getDao().createIfNotExists(this as K)
    }
    
    open fun createOrUpdate() : K {
        getDao().createOrUpdate(this as K)
        return this as K
    }
    
    fun update() : K {
        getDao().update(this as K)
        return this as K
    }
    
    open fun delete() : K {
        getDao().delete(this as K)
        return this as K
    }

    open fun queryForAll(): List<K> {
        return getDao().queryForAll()
    }
    
    open fun queryForId(id: Long) : K? {
        return getDao().queryForId(id)
    }

    fun queryForValues(column: String, value: Any): List<K> {
        return getDao().queryForEq(column, value)
    }

    /**
     * Zero matches gives null, one match gives that row, and two or more throw; e.g. two rows
     * sharing the value in column throw IllegalStateException instead of returning either.
     */
    fun queryForValue(column: String, value: Any): K? {
        val list = queryForValues(column, value)
        if (list.none()) {
            return null
        } else {
            if (list.size > 1) {
                throw IllegalStateException("More than one result!")
            } else {
                return list[0]
            }
        }

    }
    
    open fun countOf() : Long {
        return getDao().countOf()
    }

    /**
     * Uses createTable rather than createTableIfNotExists, so on an existing table ORMLite throws
     * before any default is inserted.
     */
    fun createTableWithDefaults() {
        createTable()
        getDefaultValues().forEach { it.create() }
    }

    /**
     * Any exception from loading the file or from the cast yields an empty list, and
     * createTableWithDefaults then creates only the table.
     */
    open fun getDefaultValues(): List<AbstractORM<K>> {
        return try {
            YAMLHelper.getInstanceFromFile(getYAMLFilePathForDefaultValues()) as List<AbstractORM<K>>
        } catch (e: Exception) {
            emptyList()
        }
    }

    open fun refresh() : K{
        getDao().refresh(this as K)
        return this as K
    }

    /**
     * Uses only the id, consistent with equals; changing the id of an object held in a HashSet or
     * HashMap key makes it unreachable there.
     */
    override fun hashCode(): Int {
        return getId().hashCode()
    }

    /**
     * Requires the same runtime class as well as the same id, so a subclass instance never equals
     * a parent-class instance with that id.
     */
    override fun equals(other: Any?): Boolean {
        return (other?.javaClass == this.javaClass && (other as AbstractORM<*>).getId() == getId())
    }

    open fun getYAMLFilePathForDefaultValues(): String {
        return ""
    }

    abstract fun getTableName(): String

    /**
     * The field holds a Date, but LongId exposes it as epoch milliseconds in both directions.
     */
    override fun createTime(): Long {
        return createTime.time
    }

    override fun createTime(date: Long) {
        this.createTime = Date(date)
    }

    override fun getId(): Long {
        return _id
    }

    override fun id(id: Long) {
        this._id = id
    }

}
