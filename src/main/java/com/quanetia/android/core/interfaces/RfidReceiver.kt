package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver for card reads, sent by [sendRfidBroadcast]. A read sent without an old value
 * (the keyboard wedge's) forwards the read value in its place.
 */
class RfidReceiver(private val listener: RfidListener) : AbstractBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != action) {
            return
        }
        val rfidInfo = intent.getStringExtra(RFID_INFO) ?: return
        listener.onRfidReadWithOldValue(
            rfidInfo,
            intent.getStringExtra(OLD_RFID_INFO) ?: rfidInfo,
            intent.getBooleanExtra(USE_RFID_STANDARDIZATION, false)
        )
    }

    override val action: String
        get() = ACTION_ON_RFID_READ

    companion object {
        const val ACTION_ON_RFID_READ = "com.quanetia.android.core.rfid.RFID"
        const val RFID_INFO = "rfid-info"
        const val OLD_RFID_INFO = "old-rfid-info"
        const val USE_RFID_STANDARDIZATION = "use-rfid-standardization"
    }
}
