package com.quanetia.android.core.interfaces

/**
 * Function definitions of the Fingerprint Algorithm Interface.
 */
interface FingerprintAlgorithmInterface {

    /**
     * Identify a template in the internal database
     */
    fun identify(template: String): String?

    /**
     * Verify a template against a template from the device's database.
     */
    fun identify(key: String, template: String): Boolean

    /**
     * Enroll a new template with key
     */
    fun enroll(key: String, fingerprints: Collection<String>): String?

    /**
     * Load a template into the internal fingerprint algorithm's database
     */
    fun load(key: String, template: String)

    /**
     * Delete a template from the internal fingerprint algorithm's database
     */
    fun delete(key: String)

    /**
     * Clear the internal fingerprint algorithm's database
     */
    fun clear()

    /**
     * Verify a template against another template.
     * This operation does not involve the internal fingerprint algorithm's database.
     */
    fun verify(template1: String, template2: String): Boolean

    /**
     * Extract a template from a given raw fingerprint image with given size.
     */
    fun extract(fingerprint: String, width: Int, height: Int): String?

    /**
     * Get the version of the algorithm
     */
    fun version(): String

    /**
     * Get a template from the internal fingerprint algorithm's database
     */
    fun getTemplate(key: String): String?

    companion object Functions {

        /**
         * provider function for [FingerprintAlgorithmInterface.identify]
         */
        const val IDENTIFY = "fp-identify"

        /**
         * provider function for [FingerprintAlgorithmInterface.identify]
         */
        const val IDENTIFY_1TO1 = "fp-identify-1:1"

        /**
         * provider function for [FingerprintAlgorithmInterface.enroll]
         */
        const val ENROLL = "fp-enroll"

        /**
         * provider function for [FingerprintAlgorithmInterface.load]
         */
        const val LOAD = "fp-load"

        /**
         * provider function for [FingerprintAlgorithmInterface.delete]
         */
        const val DELETE = "fp-delete"

        /**
         * provider function for [FingerprintAlgorithmInterface.clear]
         */
        const val CLEAR = "fp-clear"

        /**
         * provider function for [FingerprintAlgorithmInterface.verify]
         */
        const val VERIFY = "fp-verify"

        /**
         * provider function for [FingerprintAlgorithmInterface.extract]
         */
        const val EXTRACT = "fp-extract"

        /**
         * provider function for [FingerprintAlgorithmInterface.version]
         */
        const val VERSION = "fp-version"

        /**
         * provider function for [FingerprintAlgorithmInterface.getTemplate]
         */
        const val GET_TEMPLATE = "fp-get-template"

    }
}
