/*
 * Implements SettingsInterface by forwarding set, get and remove to a Provider under the SETTING_
 * keys; get returns the provider's answer unchanged.
 */
package com.quanetia.android.core.interfaces

import com.quanetia.android.core.library.Provider

/**
 * A null argument throws NullPointerException here, at construction time.
 */
class SettingsProvider(provider: Provider?) : AbstractProvider(provider!!), SettingsInterface {
    override fun set(key: String, value: Any?) {
        provider?.invoke(SettingsInterface.SETTING_SET, key, value)
    }

    override fun get(key: String, defValue: Any?): Any? {
        return provider?.invoke(SettingsInterface.SETTING_GET, key, defValue)
    }

    override fun remove(key: String) {
        provider?.invoke(SettingsInterface.SETTING_REMOVE, key)
    }
}
