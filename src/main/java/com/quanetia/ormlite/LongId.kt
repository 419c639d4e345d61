/*
 * Declares Long id and creation-time accessors, with the creation time given in epoch
 * milliseconds, that AbstractORM implements for every entity.
 */
package com.quanetia.ormlite

interface LongId {
    fun createTime(): Long
    fun createTime(date: Long)
    fun getId(): Long
    fun id(id: Long)
}
