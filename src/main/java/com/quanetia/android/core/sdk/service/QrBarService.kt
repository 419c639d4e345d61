/*
 * Registrable service with no provider whose only job is to wrap each QRBarListener in a new
 * QRBarReceiver for the registration logic of AbstractRegistrableService.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.AbstractBroadcastReceiver
import com.quanetia.android.core.interfaces.QRBarListener
import com.quanetia.android.core.interfaces.QRBarReceiver

object QrBarService: AbstractRegistrableService<NoProvider, QRBarListener>() {
    override fun getReceiver(listener: QRBarListener): AbstractBroadcastReceiver {
        return QRBarReceiver(listener)
    }
}
