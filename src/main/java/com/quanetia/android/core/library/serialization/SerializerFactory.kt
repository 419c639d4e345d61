/*
 * Gives any value a serialize extension and any string a deserialize extension, both defaulting to
 * ParcelableSerializer; Base64 flag 0 is DEFAULT, so encoded strings contain line breaks.
 */
package com.quanetia.android.core.library.serialization

import android.util.Base64

fun <T> T.serialize(serializer: Serializer = SerializerFactory.defaultSerializer) = serializer.getStringFromInstance(this)

fun <T> String.deserialize(serializer: Serializer = SerializerFactory.defaultSerializer): T = serializer.getInstanceFromString(this)

internal fun ByteArray.encode() = Base64.encodeToString(this, 0)

internal fun String.decode() = Base64.decode(this, 0)

object SerializerFactory {
    val defaultSerializer: Serializer = ParcelableSerializer
}
