/*
 * Converts Parcelable objects to and from byte arrays through a pooled Parcel, and to and from
 * strings by Base64-encoding those bytes. Writing stores the object with writeParcelable, which
 * records its class, so reading needs no class argument; the Class overloads just delegate. Each
 * Parcel is recycled in a finally block, even when writing or reading fails.
 */
package com.quanetia.android.core.library.serialization

import android.os.Parcel
import android.os.Parcelable

internal object ParcelableSerializer : Serializer {

    private fun Parcelable.writeToParcel(parcel: Parcel) = this.writeToParcel(parcel, 0)
    private fun Parcel.unmarshall(byteArray: ByteArray) = unmarshall(byteArray, 0, byteArray.size)

    override fun <T> getStringFromInstance(instance: T): String = getByteArrayFromInstance(instance).encode()

    override fun <T> getByteArrayFromInstance(instance: T): ByteArray {
        // Any instance that is not Parcelable, null included, throws
        // UnsupportedOperationException.
        if (instance is Parcelable) {
            val parcel = Parcel.obtain()
            try {
                parcel.writeParcelable(instance, 0)
                return parcel.marshall()
            } finally {
                parcel.recycle()
            }
        } else
            throw UnsupportedOperationException("Instance is not Parcelable")
    }

    // Reading always uses the current thread's context class loader
    override fun setClassLoader(classLoader: ClassLoader) { }

    override fun <T> getInstanceFromString(string: String): T = getInstanceFromByteArray(string.decode())

    override fun <T> getInstanceFromString(clazz: Class<T>, string: String) = getInstanceFromString<T>(string)

    override fun <T> getInstanceFromByteArray(byteArray: ByteArray): T {
        val parcel = Parcel.obtain()
        try {
            parcel.unmarshall(byteArray)
            // unmarshall leaves the position at the end of the data, so it is rewound before
            // reading.
            parcel.setDataPosition(0)
            return parcel.readParcelable<Parcelable>(Thread.currentThread().contextClassLoader) as T
        } finally {
            parcel.recycle()
        }
    }

    override fun <T> getInstanceFromByteArray(clazz: Class<T>, byteArray: ByteArray) = getInstanceFromByteArray<T>(byteArray)
}
