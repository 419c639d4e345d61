/*
 * Wraps GPIO listeners in GPIOReceiver; with NoProvider as its type, it only handles listener
 * registration.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.GPIOListener
import com.quanetia.android.core.interfaces.GPIOReceiver

object GPIOService :
 AbstractRegistrableService<NoProvider,GPIOListener>()
{
    override fun getReceiver(listener: GPIOListener): GPIOReceiver {
        return GPIOReceiver(listener)
    }

}
