/*
 * Builds and sends an ACTION_ON_RFID_READ broadcast carrying the rfid value, the standardization
 * flag and, when given, the old value, using the extra keys defined on RfidReceiver.
 */
@file:JvmName("RfidReceiverKt")

package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

fun sendRfidBroadcast(
        context: Context,
        rfidInfo: String,
        oldRfidInfo:String? = null,
        useRfidStandardization: Boolean = false) {
    Log.d("sendRfidBroadcast", "Send Rfid Broadcast, new value = $rfidInfo, old value = $oldRfidInfo, use rfid standardization = $useRfidStandardization")
    val bundle = Bundle()
    bundle.putString(RfidReceiver.RFID_INFO, rfidInfo)
    bundle.putBoolean(RfidReceiver.USE_RFID_STANDARDIZATION, useRfidStandardization)

    // OLD_RFID_INFO is added only when oldRfidInfo is non-null, so by default that extra is absent
    // from the intent.
    oldRfidInfo?.also { bundle.putString(RfidReceiver.OLD_RFID_INFO, it) }

    val intent = Intent(RfidReceiver.ACTION_ON_RFID_READ)
    intent.putExtras(bundle)
    context.sendBroadcast(intent)
}
