/*
 * Sends text as the hid extra of an ACTION_ON_QRBAR_RECEIVED broadcast, the form QRBarReceiver
 * reads back in onReceive.
 */
@file:JvmName("QRbarReceiverKt")

package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.os.Bundle

fun sendHidBroadcast(context: Context, text: String) {
    val bundle = Bundle()
    bundle.putString(QRBarReceiver.HID, text)

    val intent = Intent(QRBarReceiver.ACTION_ON_QRBAR_RECEIVED)
    intent.putExtras(bundle)

    context.sendBroadcast(intent)
}
