package com.quanetia.android.core.interfaces.visiblelight

import com.quanetia.android.core.interfaces.AbstractProvider
import com.quanetia.android.core.library.Provider

class VisibleLightProvider(provider: Provider) : AbstractProvider(provider), VisibleLightInterface {
    /**
     * Unit-returning calls are skipped when getProvider() returns null. Typed calls cast whatever
     * invoke returns.
     */
    override fun enroll(code: String, template: ByteArray) {
        getProvider()?.invoke(ENROLL, code, template)
    }

    override fun delete(code: String) {
        getProvider()?.invoke(DELETE, code)
    }

    override fun clear() {
        getProvider()?.invoke(CLEAR)
    }

    override fun count(): Int = getProvider()?.invoke(COUNT) as Int

    override fun exists(code: String): Boolean = getProvider()?.invoke(EXISTS, code) as Boolean

    /**
     * Generic erasure means the map's entry types are not checked here, so a wrong type fails only
     * when an entry is read.
     */
    override fun all(): Map<String, ByteArray?> = getProvider()?.invoke(ALL) as Map<String, ByteArray?>

    override fun getTemplate(key: String): ByteArray? = getProvider()?.invoke(GET_TEMPLATE, key) as ByteArray?
}
