/*
 * Callback that receives the text carried by a QRBar broadcast.
 */
package com.quanetia.android.core.interfaces

interface QRBarListener {
    fun onReadQRBar(text: String)
}
