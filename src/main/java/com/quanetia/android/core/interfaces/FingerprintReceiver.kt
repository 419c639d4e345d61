package com.quanetia.android.core.interfaces

import android.content.Context
import android.content.Intent

/**
 * Broadcast receiver for pressed fingerprints, sent by [sendFingerprintBroadcast] with the
 * compressed image and the template in Base64 and the image size.
 */
class FingerprintReceiver(private val listener: FingerprintListener) : AbstractBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action != action) {
            return
        }
        listener.onFingerprintPressed(
            intent.getStringExtra(FINGERPRINT) ?: return,
            intent.getStringExtra(TEMPLATE) ?: return,
            intent.getIntExtra(WIDTH, 0),
            intent.getIntExtra(HEIGHT, 0)
        )
    }

    override val action: String
        get() = ACTION_FINGERPRINT

    companion object {
        const val ACTION_FINGERPRINT = "com.quanetia.android.core.fingerprint.FINGERPRINT"
        const val FINGERPRINT = "fingerprint"
        const val TEMPLATE = "template"
        const val WIDTH = "width"
        const val HEIGHT = "height"
    }
}
