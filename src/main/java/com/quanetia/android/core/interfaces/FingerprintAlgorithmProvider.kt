/*
 * Implements the fingerprint algorithm interface by passing each call to the core Provider under
 * its matching name constant, with the arguments in the same order. The returned value is cast to
 * the declared return type. Methods with nullable results pass null through. The Boolean and
 * version calls cast to non-null types instead.
 */
package com.quanetia.android.core.interfaces

import com.quanetia.android.core.library.Provider

/**
 * Provider class for Fingerprint Algorithm Interface functions.
 *
 * @property provider Connector to Core API
 */
class FingerprintAlgorithmProvider(provider: Provider) : AbstractProvider(provider),
    FingerprintAlgorithmInterface {

    override fun identify(template: String): String? {
        return provider?.invoke(FingerprintAlgorithmInterface.IDENTIFY, template) as String?
    }

    override fun identify(key: String, template: String): Boolean {
        // Because the cast is to non-null Boolean, a null result, including one from a null
        // provider, throws instead of giving false.
        return provider?.invoke(FingerprintAlgorithmInterface.IDENTIFY_1TO1, key, template) as Boolean
    }

    override fun enroll(key: String, fingerprints: Collection<String>): String? {
        // The whole collection goes to invoke as a single argument, after the key.
        return provider?.invoke(FingerprintAlgorithmInterface.ENROLL, key, fingerprints) as String?
    }

    override fun load(key: String, template: String) {
        provider?.invoke(FingerprintAlgorithmInterface.LOAD, key, template)
    }

    override fun delete(key: String) {
        provider?.invoke(FingerprintAlgorithmInterface.DELETE, key)
    }

    override fun clear() {
        provider?.invoke(FingerprintAlgorithmInterface.CLEAR)
    }

    override fun verify(template1: String, template2: String): Boolean {
        // As with the 1:1 identify, a null result throws instead of giving false.
        return provider?.invoke(FingerprintAlgorithmInterface.VERIFY, template1, template2) as Boolean
    }

    override fun extract(fingerprint: String, width: Int, height: Int): String? {
        return provider?.invoke(FingerprintAlgorithmInterface.EXTRACT, fingerprint, width, height) as String?
    }

    override fun version(): String {
        // The cast is to non-null String, so a null result throws rather than returning null.
        return provider?.invoke(FingerprintAlgorithmInterface.VERSION) as String
    }

    override fun getTemplate(key: String): String? {
        return provider?.invoke(FingerprintAlgorithmInterface.GET_TEMPLATE, key) as String?
    }
}
