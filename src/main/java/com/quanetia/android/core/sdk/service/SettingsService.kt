/*
 * Singleton front for the settings provider: reads, writes and removals pass straight through, and
 * each SettingsListener is wrapped in a SettingsReceiver for registration by
 * AbstractRegistrableService.
 */
package com.quanetia.android.core.sdk.service

import com.quanetia.android.core.interfaces.AbstractBroadcastReceiver
import com.quanetia.android.core.interfaces.SettingsInterface
import com.quanetia.android.core.interfaces.SettingsListener
import com.quanetia.android.core.interfaces.SettingsProvider
import com.quanetia.android.core.interfaces.SettingsReceiver

object SettingsService : AbstractRegistrableService<SettingsProvider, SettingsListener>(), SettingsInterface {

    override fun set(key: String, value: Any?) {
        abstractProvider.set(key, value)
    }

    override fun get(key: String, defValue: Any?): Any? {
        // A null from the provider becomes defValue, so the result is null only when defValue is
        // null too; for example get(key, false) never returns null.
        return abstractProvider.get(key, defValue) ?: defValue
    }

    override fun remove(key: String) {
        abstractProvider.remove(key)
    }

    override fun getReceiver(listener: SettingsListener): AbstractBroadcastReceiver {
        return SettingsReceiver(listener)
    }
}
