/*
 * Implements the visible-light template store by forwarding each call, with its Functions key and
 * arguments, to a generic provider. The void operations discard the result, and the typed
 * operations cast it.
 */
package com.quanetia.android.core.interfaces.visiblelight

import com.quanetia.android.core.interfaces.AbstractProvider
import com.quanetia.android.core.library.Provider
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.ALL
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.CLEAR
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.COUNT
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.DELETE
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.ENROLL
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.EXISTS
import com.quanetia.android.core.interfaces.visiblelight.VisibleLightInterface.Functions.GET_TEMPLATE

class VisibleLightProvider(provider: Provider) : AbstractProvider(provider), VisibleLightInterface {
    /**
     * Unit-returning calls are skipped when provider returns null. Typed calls cast whatever
     * invoke returns.
     */
    override fun enroll(code: String, template: ByteArray) {
        provider?.invoke(ENROLL, code, template)
    }

    override fun delete(code: String) {
        provider?.invoke(DELETE, code)
    }

    override fun clear() {
        provider?.invoke(CLEAR)
    }

    /**
     * The non-null casts need invoke to return a non-null Int here and a non-null Boolean below.
     */
    override fun count(): Int = provider?.invoke(COUNT) as Int

    override fun exists(code: String): Boolean = provider?.invoke(EXISTS, code) as Boolean

    /**
     * The map cast is unchecked, so its key and value types are not verified at runtime, and a
     * mismatch shows up only when entries are read.
     */
    override fun all(): Map<String, ByteArray?> = provider?.invoke(ALL) as Map<String, ByteArray?>

    /**
     * A null result or a null provider gives a null template, because the cast target is nullable.
     */
    override fun getTemplate(key: String): ByteArray? = provider?.invoke(GET_TEMPLATE, key) as ByteArray?
}
