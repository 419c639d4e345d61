/*
 * Holds at most one broadcast receiver, which the subclass builds from a listener through
 * getReceiver. setListener must run before register; until then, register and unregister do
 * nothing. An IllegalArgumentException from either call is logged, not thrown.
 */
package com.quanetia.android.core.sdk.service

import android.content.Context
import android.util.Log
import com.quanetia.android.core.interfaces.AbstractBroadcastReceiver
import com.quanetia.android.core.interfaces.AbstractProvider
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

abstract class AbstractRegistrableService<out R : AbstractProvider, T>
    : AbstractService<R>(), KoinComponent
{
    private var receiver: AbstractBroadcastReceiver? = null

    private val context: Context by inject()

    fun setListener(listener: T) {
        receiver = getReceiver(listener)
    }

    fun register() {
        try {receiver?.register(context) }catch ( i : IllegalArgumentException){ Log.e(javaClass.simpleName,i.message.toString())}
    }

    fun unregister() {
        try { receiver?.unregister(context) } catch (i : IllegalArgumentException) {Log.e(javaClass.simpleName,i.message.toString())}
        // Cleared even when unregister failed, so setListener must be called again before the next
        // register.
        receiver = null
    }

    abstract fun getReceiver(listener: T): AbstractBroadcastReceiver
}
