/*
 * Turns broadcasts with the QRBar action into onReadQRBar calls on the listener given at
 * construction, passing along the hid string extra; sendHidBroadcast builds intents in this same
 * form.
 */
package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent

class QRBarReceiver(private val listener: QRBarListener) : AbstractBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_ON_QRBAR_RECEIVED) {
            // The !! throws if the hid extra is absent.
            listener.onReadQRBar(intent.getStringExtra(HID)!!)
        }
    }

    override val action: String get() {
        return ACTION_ON_QRBAR_RECEIVED
    }

    companion object {
        //action parameter
        val ACTION_ON_QRBAR_RECEIVED = "com.quanetia.android.core.hid.HID"

        //bundle parametres
        val HID = "hid"
    }
}
