/*
 * Base64 helpers using NO_WRAP, so output has no line breaks; String.encode first takes UTF-8
 * bytes.
 */
@file:JvmName("Base64UtilKt")

package com.quanetia.android.core.interfaces

import android.util.Base64

fun ByteArray.encode() : String {
    return Base64.encodeToString(this, Base64.NO_WRAP)
}

fun String.encode() : String {
    return this.toByteArray().encode()
}

fun String.decode() : ByteArray {
    return Base64.decode(this, Base64.NO_WRAP)
}
