/*
 * Registrable service with no provider that wraps each RfidListener in a new RfidReceiver,
 * narrowing the declared return type to RfidReceiver.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.RfidListener
import com.quanetia.android.core.interfaces.RfidReceiver

object RfidService: AbstractRegistrableService<NoProvider, RfidListener>() {
    override fun getReceiver(listener: RfidListener): RfidReceiver {
        return RfidReceiver(listener)
    }
}
